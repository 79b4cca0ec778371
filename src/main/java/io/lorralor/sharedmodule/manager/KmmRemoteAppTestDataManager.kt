package io.lorralor.sharedmodule.manager

/**
 * The app test's state on this device. A non-null force flag overrides what the login payload says.
 */
object KmmRemoteAppTestDataManager {
    var forceHideHover: Boolean? = null
    var forceStream: Boolean? = null
}

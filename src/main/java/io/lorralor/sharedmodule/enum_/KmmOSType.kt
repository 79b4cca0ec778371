/*
 * A single-value enum; ANDROID is its only constant.
 */
package io.lorralor.sharedmodule.enum_

enum class KmmOSType {
    ANDROID
}

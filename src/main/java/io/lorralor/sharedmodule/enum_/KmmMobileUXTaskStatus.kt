/*
 * An enum with one task status value, AVAILABLE.
 */
package io.lorralor.sharedmodule.enum_

enum class KmmMobileUXTaskStatus {
    AVAILABLE
}

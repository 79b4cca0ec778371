package io.lorralor.sharedmodule.enum_

// Whose app the SDK runs in
enum class KmmPlatformType {
    NEXON
}

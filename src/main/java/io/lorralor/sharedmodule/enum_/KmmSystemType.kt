package io.lorralor.sharedmodule.enum_

// APP: the test & survey app itself; TOY_SDK: this SDK inside a game
enum class KmmSystemType {
    APP,
    TOY_SDK
}

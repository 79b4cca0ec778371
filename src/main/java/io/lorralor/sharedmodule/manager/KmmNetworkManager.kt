package io.lorralor.sharedmodule.manager

import kotlinx.serialization.json.Json

object KmmNetworkManager {
    // Reads the back end's objects, whose newer fields this SDK may not know
    val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        encodeDefaults = true
    }
}

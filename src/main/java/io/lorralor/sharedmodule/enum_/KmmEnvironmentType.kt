package io.lorralor.sharedmodule.enum_

// The game's server environment, as the engine names it
enum class KmmEnvironmentType {
    DEV,
    QA,
    LIVE;

    companion object {
        // Case does not matter; an unknown name is LIVE
        fun fromString(name: String): KmmEnvironmentType =
            values().firstOrNull { it.name.equals(name, ignoreCase = true) } ?: LIVE
    }
}

package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * Base of the back end's objects: the fields every object carries. createdAt and updatedAt are
 * ISO-8601 times in UTC, e.g. "2026-12-17T19:54:25.123Z".
 */
@Serializable
abstract class KmmParseObject {
    var objectId: String? = null
    var createdAt: String? = null
    var updatedAt: String? = null
}

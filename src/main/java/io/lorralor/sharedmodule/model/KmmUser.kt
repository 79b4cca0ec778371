/*
 * A serializable back end object holding only the inherited id and timestamps.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
class KmmUser : KmmParseObject()

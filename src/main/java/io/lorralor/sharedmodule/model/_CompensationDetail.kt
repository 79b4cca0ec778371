/*
 * An empty serializable class that declares no fields or members.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
class _CompensationDetail

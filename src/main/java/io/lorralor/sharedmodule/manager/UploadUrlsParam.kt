/*
 * Serializable holder of a quick feedback id, a session id and a file count.
 */
package io.lorralor.sharedmodule.manager

import kotlinx.serialization.Serializable

@Serializable
internal data class UploadUrlsParam(val quickFeedbackId: String, val sessionId: String, val fileCount: Int)

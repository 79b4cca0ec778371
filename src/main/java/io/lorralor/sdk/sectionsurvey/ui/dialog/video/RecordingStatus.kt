package io.lorralor.sdk.sectionsurvey.ui.dialog.video

/**
 * The video dialog's steps: ready, counting down, recording, recorded.
 */
enum class RecordingStatus {
    ready, readyCount, recording, recorded
}

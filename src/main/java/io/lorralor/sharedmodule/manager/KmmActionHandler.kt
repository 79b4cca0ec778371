package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmJob

// What the host does for each kind of command that a log line triggers
interface KmmActionHandler {
    fun onScreenCapture(job: KmmJob)
    fun onRecording(job: KmmJob, onRecordingFinished: (String) -> Unit)
    fun onAlwaysOnRecording(job: KmmJob)
    fun onSurvey(job: KmmJob)
}

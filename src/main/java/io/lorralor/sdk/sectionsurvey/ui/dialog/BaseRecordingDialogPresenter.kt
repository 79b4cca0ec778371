/*
 * Asks the shared survey data manager to create a recording object and returns its object id. Work
 * runs in a coroutine scope on the main dispatcher, tied to one job. The context given to
 * setContext is read when fetching the test user code, so it should be set before
 * createRecordingObject runs.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog

import android.content.Context

import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.manager.KmmUserCodeManager

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class BaseRecordingDialogPresenter: CoroutineScope {

    private var context: Context? = null

    fun setContext(context: Context?) {
        this.context = context
    }

    /**
     * The getter runs on each access, so job is already initialized when the scope is first used.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
    private val job: Job = Job()

    suspend fun createRecordingObject(filename: String?, surveyId: String?, sessionId: String?, duration: Double, correlationId: String?): String? {
        // A null session id returns null before the manager is called.
        sessionId ?: return null
        return try {
            // The progress callback only prints bytes sent against total bytes.
            val recording = KmmSurveyDataManager.makeRecordingObject(filename, surveyId, sessionId, duration, "android", correlationId, KmmUserCodeManager.getEncryptedUserCode(KmmIdentityManager.getAppTestUserCode(context))) { bytesSent, totalBytes -> println("progress: $bytesSent / $totalBytes") }
            // Returns null when no recording comes back; any thrown Throwable also gives null.
            recording?.objectId
        } catch (t: Throwable) { return null }
    }

}

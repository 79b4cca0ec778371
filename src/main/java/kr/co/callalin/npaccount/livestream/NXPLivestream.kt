/*
 * Wraps the livestream library as a singleton whose state is shared across all its methods.
 * initialize sets the library up off the main thread. For USE_IM usage it also wires in event
 * listeners, a process-lifecycle observer and a session observer. Library events are passed on to
 * caller listeners on the main thread. App resume and pause connect and disconnect the stream, and
 * session updates attach the session token as auth. The stream calls below pass through to the
 * library; subscribe, unsubscribe and notifyConnectGame first check that it reports itself active.
 */
package kr.co.callalin.npaccount.livestream

import android.content.Context

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.android.NXPProcessLifecycleObserver
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.util.NXPackageUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.livestream.NXPLivestreamAndroid
import com.callalin.livestream.listener.NXPEventListener
import com.callalin.livestream.listener.NXPSdkTargetListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kr.co.callalin.npaccount.NXToyLocaleManager
import kr.co.callalin.npaccount.auth.result.internal.model.NXPLivestreamUsage
import kr.co.callalin.npaccount.listener.NPLivestreamEventListener

object NXPLivestream {
    private const val LS_SUCCESS = 1
    private const val LS_FAIL = 0

    private const val LS_AUTH_TYPE_NP_TOKEN = "np_token"

    private var useIM = false
    private var hasAuth = false
    private var authToken: String = ""
    private val eventListenerMap = mutableMapOf<String, NPLivestreamEventListener>()
    private val sdkTargetListenerMap = mutableMapOf<String, NPLivestreamEventListener>()

    fun initialize(
        context: Context, livestreamUsage: NXPLivestreamUsage?, runnable: Runnable
    ) {
        // Clearing hasAuth and authToken here makes the next session onUpdate attach the token
        // again, since that check needs hasAuth to be true to skip it.
        hasAuth = false
        authToken = ""

        // The whole block runs on the IO dispatcher, so initialize returns before configSetup
        // finishes and the runnable runs on that background thread.
        CoroutineScope(Dispatchers.IO).launch {
            val isSuccess = configSetup(context) == LS_SUCCESS
            if (isSuccess) {
                if (livestreamUsage == NXPLivestreamUsage.USE_IM) {
                    useIM = true
                    NXPLivestreamAndroid.registerEventListener(eventListener)
                    NXPLivestreamAndroid.registerSdkTargetEventListener(sdkTargetListener)
                    NXPApplicationConfigManager.getInstance().registerApplicationLifecycleObserver(processLifecycleObserver)
                    NXToySession.addChangeListener(sessionObserver)
                }
            }
            // The runnable runs whether or not setup succeeded, and it runs before setClientInfo
            // is sent.
            runnable.run()

            if (isSuccess) {
                // agent is null when livestreamUsage is null.
                val agent = livestreamUsage?.value
                val result = NXPLivestreamAndroid.setClientInfo(agent)
                ToyLog.dd("Livestream setClientInfo with ${agent} : ${result}")
            } else {
                ToyLog.dd("Livestream setup failed")
            }
        }
    }

    /**
     * An "sdk::error" event makes the stream reconnect with disconnect then connect. Any other
     * event goes to every listener in eventListenerMap, whatever key it was registered under, and
     * the map key is not matched against the event key.
     */
    private val eventListener = NXPEventListener { key, body ->
        if ("sdk::error" == key) {
            disconnect()
            connect()
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                eventListenerMap.forEach {
                    it.value.onTriggered(key, body)
                }
            }
        }
    }

    private val sdkTargetListener = NXPSdkTargetListener { sdkName, body ->
        CoroutineScope(Dispatchers.Main).launch {
            sdkTargetListenerMap.forEach {
                it.value.onTriggered(sdkName, body)
            }
        }
    }

    private val processLifecycleObserver = object : NXPProcessLifecycleObserver() {
        override fun onResume() {
            ToyLog.dd("Livestream processLifecycleObserver : onResume")
            // An IsActive value of 0 is treated as not connected here, so connect is called only
            // then; onPause disconnects only when the value is 1.
            if (useIM && NXPLivestreamAndroid.IsActive() == 0) {
                connect()
            }
        }

        override fun onPause() {
            ToyLog.dd("Livestream processLifecycleObserver : onPause")
            if (useIM && NXPLivestreamAndroid.IsActive() == 1) {
                disconnect()
            }
        }
    }

    private val sessionObserver = object : NXPToySessionObserver() {
        override fun onChange(session: NXToySession?) {
            if (useIM) {
                // A null session means no session, so an empty token is attached in place of the
                // old one.
                if (session == null) {
                    authenticationToken("")
                }
            }
        }

        override fun onUpdate(session: NXToySession) {
            if (useIM) {
                // The token is attached only when no auth has succeeded yet or the token changed,
                // so repeated updates with the same token make no AttachAuth call.
                if (!hasAuth || authToken != session.nptoken)
                    authenticationToken(session.nptoken)
            }
        }
    }

    private fun configSetup(context: Context): Int {

        // The uuid is stripped of hyphens and upper-cased, e.g. "ab-12" becomes "AB12". The
        // environment is sent as "live" only for the Live server environment, and as "test"
        // otherwise.
        val result = NXPLivestreamAndroid.ConfigSetup(
            NXPApplicationConfigManager.getInstance().serviceId,
            NXToyCommonPreferenceController.getInstance().uuid.replace("-", "").uppercase(),
            "android",
            "mobile",
            NXPackageUtil.getApplicationId(context),
            if (NXPApplicationConfigManager.getInstance().serverEnvironment == NXPApplicationConfigInterface.ServerEnvironment.Live) "live" else "test"
        )
        // Country and locale are sent after ConfigSetup. Their results are not checked, and only
        // ConfigSetup's result is returned.
        NXPLivestreamAndroid.SetCountry(NXToyLocaleManager.getInstance().country.countryCode)
        NXPLivestreamAndroid.SetLocale(NXToyLocaleManager.getInstance().locale.localeCode)
        return result
    }

    // 라이브스트림 연결
    fun connect() {
        NXPLivestreamAndroid.Connect()
    }

    // 라이브스트림 연결해체
    private fun disconnect() {
        NXPLivestreamAndroid.Disconnect()
    }

    private fun authenticationToken(token: String) {
        val result = NXPLivestreamAndroid.AttachAuth(LS_AUTH_TYPE_NP_TOKEN, token)
        // When AttachAuth fails, no auth listener is registered and hasAuth and authToken keep
        // their old values.
        if (LS_SUCCESS != result) {
            return
        }
        NXPLivestreamAndroid.registerChangedAuthListener {
            ToyLog.dd("Livestream Token Auth result : " + it)
            // authToken changes only on success, so after a failed auth the next onUpdate sees a
            // mismatch or missing auth and tries again.
            hasAuth = it == LS_SUCCESS
            if (hasAuth)
                authToken = token
        }
    }

    // 라이브스트림으로 부터 받은 이벤트 처리를 위한 리스너
    fun registerEvent(key: String, listener: NPLivestreamEventListener?) {
        // A non-null listener adds or replaces the entry for key, and null removes it. Null for a
        // key that is not present does nothing.
        if (eventListenerMap.containsKey(key)) {
            if (listener != null) {
                eventListenerMap[key] = listener
            } else {
                eventListenerMap.remove(key)
            }
        } else {
            if (listener != null) {
                eventListenerMap[key] = listener
            }
        }
    }

    // 라이브스트림으로 부터 SDK Target(자신) 이벤트 처리를 위한 리스너
    fun registerSdkTargetEvent(key: String, listener: NPLivestreamEventListener?) {
        // Same add, replace and remove rules as registerEvent, applied to the SDK-target map.
        if (sdkTargetListenerMap.containsKey(key)) {
            if (listener != null) {
                sdkTargetListenerMap[key] = listener
            } else {
                sdkTargetListenerMap.remove(key)
            }
        } else {
            if (listener != null) {
                sdkTargetListenerMap[key] = listener
            }
        }
    }

    fun subscribe(streamName: String, body: String): Int {
        var rt = 0
        // 0 is returned without calling the library when it is inactive, so a 0 result may mean
        // inactive or a 0 from the library.
        if (0 == NXPLivestreamAndroid.IsActive()) {
            return rt
        }
        rt = NXPLivestreamAndroid.SubscribeStream(streamName, body)
        ToyLog.dd("SubscribeLivestream result : " + rt)

        return rt
    }

    fun unsubscribe(streamName: String, body: String): Int {
        var rt = 0
        if (0 == NXPLivestreamAndroid.IsActive()) {
            return rt
        }
        rt = NXPLivestreamAndroid.UnsubscribeStream(streamName, body)

        ToyLog.dd("UnsubscribeLivestream result : " + rt)
        return rt
    }


    //========================================================================================================
    // 게임 캐릭터 접속 알림, 채널 변경시 호출한다.
    // worldID는 말그대로 월드의 ID, channel ID는 채널 ID
    fun notifyConnectGame(worldID: String, channelID: String): Int {
        var rt = 0
        if (0 == NXPLivestreamAndroid.IsActive()) {
            return rt
        }

        // The service id comes from the app config, so callers supply only the world and channel.
        rt = NXPLivestreamAndroid.NotifyConnectGame(
            NXPApplicationConfigManager.getInstance().serviceId,
            worldID,
            channelID
        )

        ToyLog.dd("NotifyConnectGameLivestream result : " + rt)
        return rt
    }

    fun subscribeSdkTarget(streamName: String): Int {
        // Unlike subscribe, this call skips the IsActive check and always calls the library.
        var rt = NXPLivestreamAndroid.SubscribeStreamSdkTarget(streamName)

        ToyLog.dd("SubscribeStreamSdkTarget result : " + rt)
        return rt;
    }
}

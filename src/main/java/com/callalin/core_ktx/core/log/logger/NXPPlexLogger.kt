/*
 * Turns each log call into a JSON event and, when server sending is on, queues it in a shared
 * in-memory buffer that a background coroutine drains on a fixed period. addLog filters by level
 * and buffer size, builds the event map, serialises it and adds a request under a lock on
 * logBuffer. The periodic task polls the same buffer under that lock and passes each request to
 * sendLogToServer, which posts it asynchronously through OkHttp. sendToServer gates both buffering
 * and draining, so turning it off stops new buffering and pauses sending while entries already
 * queued stay in the buffer.
 */
package com.callalin.core_ktx.core.log.logger

import com.callalin.core_ktx.core.log.NXPLogBaseData
import com.callalin.core_ktx.core.log.constant.NXPLogLevel
import com.callalin.core_ktx.core.log.model.NXPLogCategory
import com.callalin.core_ktx.core.log.model.NXPStackTraceInfo
import com.callalin.core_ktx.core.log.model.NXPToyLog
import com.callalin.core_ktx.core.networking.rpcs.log.NXPPlexLoggingRequest
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedList
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 *
 * 플렉스(NXP) 술펙을 위한 로거 객체입니다.
 * NXPPlex 로거는 sendToServer 값이 true 인 경우 로그를 서버로 전송 할 수 있습니다.
 */
object NXPPlexLogger: NXPLogger() {
    internal var sendToServer = false
    private val okHttpClient: OkHttpClient by lazy { OkHttpClient.Builder().build() }
    internal val logBuffer = LinkedList<NXPPlexLoggingRequest>()

    private const val MAXIMUM_LOG_BUFFER_SIZE = 1000
    private const val MAXIMUM_SEND_LOG_COUNT = 200

    /**
     * Multiplies the start time in milliseconds by 10000 and adds a random number from 0 to 9998
     * seeded by that same time; for example, 5 ms and a draw of 42 give "50042". Every event from
     * this process carries this one value.
     */
    private val instanceID = (System.currentTimeMillis() * 10000 + Random(
        System.currentTimeMillis()
    ).nextInt(9999)).toString()

    init {
        // 5초 주기로 버퍼에 쌓인 로그를 전송합니다.
        val coroutineScope = CoroutineScope(Dispatchers.Default)
        coroutineScope.scheduleCoroutineAtFixedRate(5.toDuration(DurationUnit.SECONDS)) {
            if (sendToServer) {
                var sentCount = 0
                while (sentCount < MAXIMUM_SEND_LOG_COUNT) {
                    // The lock covers only the poll, so the send runs outside it and addLog is not
                    // held up while a request is handed to OkHttp. A null poll means the buffer is
                    // empty and ends this tick early. With 450 queued entries, three ticks send
                    // 200, 200 and 50.
                    val request = synchronized(logBuffer) { logBuffer.poll() } ?: break
                    sendLogToServer(request)
                    sentCount++
                }
            }
        }
    }

    //region SEND LOG TO SERVER
    /**
     * internal 함수로 개발전용 로깅 전송기능을 지원합니다.
     *
     * @param request 요청데이터
     * */
    internal fun sendLogToServer(request: NXPPlexLoggingRequest) {
        enqueueRequest(request)
    }

    private fun enqueueRequest(toyLogRequest: NXPPlexLoggingRequest) {
        // Posts the prebuilt JSON string as a UTF-8 JSON body to the request's baseUrl. enqueue
        // returns at once, and the outcome arrives on OkHttp's callback threads.
        val request = Request.Builder().url(toyLogRequest.baseUrl).method(
            "POST",
            toyLogRequest.toyLog.log.toByteArray().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        ).build()
        this.okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                // Every log reaches here from the buffer, so the answer is only closed.
                response.close()
            }
        })

    }
    //endregion

    /**
     * 서버 전송을 설정합니다.
     *
     * @param sendToServer true/false 값을 지정 할 수 있으며 기본값은 false 입니다.
     * */
    fun setSendToServer(sendToServer: Boolean) {
        this.sendToServer = sendToServer
    }

    override fun addLog(logLevel: NXPLogLevel, category: NXPLogCategory?,  integrationTestCode: String?, message: String?, featureMap: Map<Any, Any?>?, stackTraceInfo: NXPStackTraceInfo) {
        // Levels below DEBUG are dropped. Levels from INFO up are always accepted, while lower
        // ones are accepted only while the buffer holds at most 1000 entries, so a DEBUG log
        // arriving at exactly 1000 is still added and the next one is dropped.
        if (logLevel.value >= NXPLogLevel.DEBUG.value && (logLevel.value >= NXPLogLevel.INFO.value || this.logBuffer.size <= MAXIMUM_LOG_BUFFER_SIZE)) {
            val eventMap = LinkedHashMap<Any, Any?>()

            // 기능맵을 변환합니다.
            @Suppress("UNCHECKED_CAST")
            val modifiedFeatureMap = (maskPersonalDataInObject(featureMap) as Map<Any, Any?>).toMutableMap()
            // A null or blank message is stored as an empty string, and this key replaces any
            // "message" entry that came from the feature map.
            modifiedFeatureMap["message"] = message.isNullOrBlank().let { if (it) "" else message }

            //복사본 보관
            eventMap.putAll(modifiedFeatureMap)
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")

            // 로그데이터 생성
            eventMap["createDate"] = dateFormat.format(Calendar.getInstance().time)
            eventMap["logLevel"] = logLevel.toString()
            // INFO and DEBUG share the debug suffix; for an ERROR log with pattern key "app" the
            // value is "app-error".
            eventMap["log_type"] = "${NXPLogBaseData.getPlexIndexPatternKey()}-${when(logLevel) { NXPLogLevel.INFO, NXPLogLevel.DEBUG -> "debug"
                NXPLogLevel.ERROR -> "error"
                NXPLogLevel.DEVELOP, NXPLogLevel.VERBOSE -> "verbose"
            }}"

            eventMap["className"] = stackTraceInfo.className
            eventMap["methodName"] = stackTraceInfo.methodName
            eventMap["lineNumber"] = stackTraceInfo.lineNumber
            eventMap["instanceID"] = instanceID
            eventMap["uuid"] = NXPLogBaseData.getUuid()
            eventMap["uuid2"] = NXPLogBaseData.getUuid2()

            if (!integrationTestCode.isNullOrBlank()) eventMap["integrationTestCode"] = integrationTestCode
            eventMap["serviceID"] = NXPLogBaseData.getServiceId()
            eventMap["npsn"] = NXPLogBaseData.getUserId()
            category?.run {
                eventMap["category"] = category.major
                eventMap["subCategory"] = category.sub
            }

            val newJson = toJsonString(eventMap)
            val toyLog = NXPToyLog(logLevel, newJson)

            // 서버 전송이 설정된 경우 로그 데이터를 전송 버퍼에 추가합니다.
            if (sendToServer) {
                // When sending is off, the event is still built but is then discarded.
                synchronized(logBuffer) { logBuffer.add(NXPPlexLoggingRequest(toyLog)) }
            }
        }
    }
}

/*
 * Runs one Robolectric test, blocked on a coroutine, that drives the shared module against a local
 * AppTestServer and prints each outcome. The KmmIdentityManager singleton is filled first, so
 * every later call goes to server.url(). The login response is then the source for the later
 * sections: its participantId, userId and mobileUX are reused, and the `!!` on them fails the run
 * if login did not supply them. The interview requests are built here as JSON and decoded, not
 * fetched. KmmIdentityManager.systemType is global state, so it is switched to APP for one call
 * and set back to TOY_SDK.
 */
import apptestserver.AppTestServer
import io.lorralor.sharedmodule.KmmInterviewParser
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmMobileUXManager
import io.lorralor.sharedmodule.manager.KmmNetworkManager
import io.lorralor.sharedmodule.manager.KmmRemoteAppTestNetwork
import io.lorralor.sharedmodule.model.KmmCommand
import io.lorralor.sharedmodule.model.KmmInterviewRequest
import io.lorralor.sharedmodule.model.KmmNXLogModel
import io.lorralor.sharedmodule.model.LogInData
import io.lorralor.sharedmodule.utils.KmmStrings
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Instant
import java.time.temporal.ChronoUnit

/**
 * The test & survey SDK's shared module (README: ./run example SharedModule). It starts the back
 * end's stand-in, sets the identity and server URL as NexonGSMTKManager.toyInitialize does for the
 * engine, and runs the module's jobs against it, printing each result: the login payload, the
 * interview requests' statuses and what they show, mobile-UX completion, log lines turned into
 * jobs by the commands, and the models each answer decodes into.
 */
@RunWith(RobolectricTestRunner::class)
class SharedModule {
    /**
     * The same Json instance the network manager holds, so the decoding here uses its
     * configuration.
     */
    private val json = KmmNetworkManager.json

    /**
     * The params become a map keyed by name. The response is cast to String, so a call returning
     * anything else throws ClassCastException.
     */
    private suspend fun call(function: String, vararg params: Pair<String, Any>) =
        KmmRemoteAppTestNetwork.sendHttpRequest(function, mapOf(*params)) as String

    @Test
    fun run() = runBlocking {
        // Started before the identity is set, because serverUrlStr needs its URL.
        val server = AppTestServer.start()
        val context = RuntimeEnvironment.getApplication()
        // Must run before any call, since the requests read these shared fields.
        KmmIdentityManager.apply {
            nexon_guid = "guid-0001"
            nexon_np_token = "np-token-0001"
            nexon_service_id = "fo4m-service"
            systemType = KmmSystemType.TOY_SDK
            serverUrlStr = server.url()
        }

        println("== 3. Login")
        // The `!!` cannot fail here because the three fields were assigned just above.
        val payload = call("ToyLogin", "serviceId" to KmmIdentityManager.nexon_service_id!!, "guid" to KmmIdentityManager.nexon_guid!!,
            "npToken" to KmmIdentityManager.nexon_np_token!!, "os" to "android")
        // parseToJsonElement throws on text that is not JSON, and jsonObject throws if the top
        // level is not an object.
        val login = LogInData(json.parseToJsonElement(payload).jsonObject)
        println("participant ${login.participantId} (${login.screenName}) of ${login.campaignName}, session ${login.sessionCount}, " +
            "stream allowed ${login.isScreenStreamAllowed}, stream ${login.defaultStreamLengthMin} min, android build >= ${login.androidMinimumTestBuildNumber}")
        println("survey packs: session ${login.sessionBasedSurveyPacks?.map { it.getLocalizedTitle() }}, time ${login.timeBasedSurveyPacks?.map { it.getLocalizedTitle() }}")
        println("identity: user ${KmmIdentityManager.userId}, participant ${KmmIdentityManager.getParticipant()?.objectId}, campaign ${KmmIdentityManager.campaignId}")
        // Safe calls keep the prints going when the identity manager holds no participant or
        // campaign.
        val campaign = KmmIdentityManager.participant?.campaign
        println("campaign ${campaign?.localizedName_2}: pinned ${campaign?.isPinned()}, expired ${campaign?.isExpired()}, tasks " +
            "${campaign?.tasks?.required?.map { it.getLocalizedTaskName(context) }} + optional ${campaign?.tasks?.optional?.map { it.getLocalizedTaskName(context) }}")

        println("== 1, 2. Interviews")
        val parser = KmmInterviewParser()
        // The participant's interview requests as the back end sends them, one for each status, their times from now
        val participant = login.participantId!!
        // Builds a Date object at now plus minutes × 60 seconds, truncated to milliseconds so the
        // ISO text has millisecond precision. For example, at(1440) is one day ahead and at(-180)
        // is three hours ago.
        fun at(minutes: Long) = """{"__type": "Date", "iso": "${Instant.now().truncatedTo(ChronoUnit.MILLIS).plusSeconds(minutes * 60)}"}"""
        // endTime is start + length, so request(…, 5, 30) runs from 5 to 35 minutes from now.
        // `more` is pasted raw after the last field, so it must begin with a comma.
        // participantsStatus gives the participant the same status as the request.
        fun request(type: String, status: String, session: String, start: Long, length: Long, more: String = "") =
            """{"interviewType": "$type", "status": "$status", "interviewSessionStatus": "$session", "startTime": ${at(start)}, "endTime": ${at(start + length)},
                "participants": ["$participant"], "participantsStatus": {"$participant": "$status"}, "noShowUserIds": [], "participantsGivenRating": []$more}"""
        // The six objects are joined with commas into one JSON array. Their start offsets are: 5
        // minutes ahead, 2880 minutes (two days) ahead with an accept deadline at one day, 4320
        // minutes (three days) ahead, 180 minutes ago with a session, one day ahead for a focus
        // group, and 60 minutes ago.
        json.decodeFromString<List<KmmInterviewRequest>>(listOf(request("video", "confirmed", "notStarted", 5, 30),
            request("video", "asked", "notStarted", 2880, 30, """, "enableAcceptDeadline": true, "acceptDeadline": ${at(1440)}"""),
            request("video", "negotiating", "notStarted", 4320, 45),
            request("video", "confirmed", "ended", -180, 60, """, "interviewSession": {"objectId": "ises000004", "startTime": ${at(-178)}}"""),
            request("focus group", "confirmed", "notStarted", 1440, 60),
            request("video", "asked", "notStarted", -60, 30)).joinToString(prefix = "[", postfix = "]")).forEach {
            // The computed status feeds the next two calls, so it must come first.
            val status = parser.parseInterviewStatus(it, login.participantId, login.userId!!)
            val contents = parser.contentsForInterviewStatus(it, status)
            // The `as?` cast turns a first action that is not a map into null instead of throwing.
            println("${it.interviewType} ${it.status} at ${it.startTime?.iso}: $status (${parser.interviewStatusGroup(status)}), " +
                "${parser.localizedStringCodeForInterview(status)}; shows ${contents[KmmInterviewParser.KEY_ACTION_STRING]}, " +
                "first action ${(contents[KmmInterviewParser.KEY_FIRST_ACTION] as? Map<*, *>)?.get("title")}")
        }

        println("== 4. Mobile UX")
        // Requires the login payload to carry a mobile UX.
        val mobileUx = login.mobileUX!!
        for (task in mobileUx.tasks.orEmpty()) {
            // Called once per task, with a screen name built from the task id, so task "t1" gives
            // "screen-t1".
            val complete = KmmMobileUXManager.mobileUXTaskCompletion(mobileUx.objectId, task, login.participantId, "screen-$task", 100L, 160L, true, null)
            println("${mobileUx.customName}: task $task done -> completed ${complete.completedTaskIds}, all done " +
                "${KmmMobileUXManager.didCompletedAllMobileUXTasks(mobileUx, complete)}, ended ${complete.isMobileUxEnd}")
        }
        // Switched to APP only for this call and restored right after, because later calls read
        // the shared system type.
        KmmIdentityManager.systemType = KmmSystemType.APP
        val ended = KmmMobileUXManager.mobileUxCompletion(mobileUx.objectId, login.participantId, listOf("home", "shop"), null)
        println("completion through the cloud function: ended ${ended.isMobileUxEnd}, record ${ended.objectId}")
        KmmIdentityManager.systemType = KmmSystemType.TOY_SDK

        println("== 5. Log lines")
        // The commands for this participant, decoded as a list.
        val commands = json.decodeFromString<List<KmmCommand>>(call("GetCommands", "participantId" to login.participantId!!))
        println("commands: ${commands.map { "${it.getCommandID()} (${it.getActionType()})" }}")
        listOf("""{"type": "StageClear", "stage": 3}""", """{"type": "MatchStart", "mode": "ranked"}""",
            """{"type": "MatchStart", "mode": "friendly"}""", """{"type": "MatchEnd", "result": "win"}""", "not a log line").forEach { line ->
            val model = KmmNXLogModel.parse(line)
            // A line that KmmNXLogModel.parse rejects yields no jobs without consulting the
            // commands. Otherwise only commands whose type matches the line are tried, and
            // mapNotNull drops those whose getValidJob returns null.
            val jobs = if (model == null) emptyList() else commands.filter { it.isTypeInNXLog(line) }.mapNotNull { it.getValidJob(model) }
            println("$line -> ${jobs.map { "${it.commandID}: ${it.action.type}, once ${it.isOneTimeTrigger}" }}")
        }

        println("== 13. Decoded models")
        println("participant ${login.updatedParticipant?.objectId} created ${login.updatedParticipant?.createdAt}, " +
            "campaign ends ${campaign?.endDate?.iso} (epoch ${campaign?.endDate?.epoch}), mobile UX ${mobileUx.objectId} with ${mobileUx.tasks?.size} tasks, " +
            "packs from ${login.timeBasedSurveyPacks?.map { it.startAvailable?.epoch }}")
        // Looks up a string by key with the application context.
        println("display name: ${KmmStrings.get(context, "common_text_nexon_manager")}")

        println("== The stand-in received")
        // Prints every request the server recorded during the run, then stops it.
        server.received().forEach { println(it) }
        server.stop()
    }
}

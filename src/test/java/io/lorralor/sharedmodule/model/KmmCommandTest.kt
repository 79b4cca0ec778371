/*
 * Decodes three commands with the module's shared Json and checks which log lines turn into jobs.
 * jobsFor works in two stages: isTypeInNXLog screens the raw line for a command's type, and
 * getValidJob then checks the parsed KmmNXLogModel against the filter's conditions. A line that
 * KmmNXLogModel.parse rejects gives no jobs at all.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.manager.KmmNetworkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class KmmCommandTest {
    /**
     * capture has no conditions. record needs mode ranked and sets isOneTimeTrigger. survey needs
     * both result win and mode ranked.
     */
    private val commands = KmmNetworkManager.json.decodeFromString<List<KmmCommand>>("""[
        {"commandID": "capture", "filter": {"type": "StageClear"}, "action": {"type": "screenCapture"}},
        {"commandID": "record", "filter": {"type": "MatchStart", "conditions": {"mode": "ranked"}}, "action": {"type": "recording"}, "isOneTimeTrigger": true},
        {"commandID": "survey", "filter": {"type": "MatchEnd", "conditions": {"result": "win", "mode": "ranked"}}, "action": {"type": "survey"}}]""")

    // The jobs that a log line gives, as the SDK finds them
    private fun jobsFor(line: String): List<KmmJob> {
        val model = KmmNXLogModel.parse(line) ?: return emptyList()
        return commands.filter { it.isTypeInNXLog(line) }.mapNotNull { it.getValidJob(model) }
    }

    @Test
    fun aMatchingLogLineBecomesItsCommandsJob() {
        val job = jobsFor("""{"type": "MatchEnd", "result": "win", "mode": "ranked", "score": 3}""").single()
        assertEquals("survey", job.commandID)
        assertEquals(KmmCommandActionType.SURVEY, job.action.type)
        // The survey command does not set isOneTimeTrigger, yet its job is one-time, so survey
        // jobs trigger once by default.
        assertTrue(job.isOneTimeTrigger)
    }

    @Test
    fun filtersNeedTheTypeAndEveryCondition() {
        assertEquals(listOf("capture"), jobsFor("""{"type": "StageClear", "stage": 4}""").map { it.commandID })
        assertTrue(jobsFor("""{"type": "MatchEnd", "result": "lose", "mode": "ranked"}""").isEmpty())
        // A losing result fails one condition and a missing mode fails the other, so neither line
        // matches.
        assertTrue(jobsFor("""{"type": "MatchEnd", "result": "win"}""").isEmpty())
        // The type's name inside another field is no match
        assertTrue(jobsFor("""{"type": "Chat", "text": "StageClear"}""").isEmpty())
        assertTrue(jobsFor("StageClear at 12:00").isEmpty())
        assertNull(KmmNXLogModel.parse("[1, 2]"))
        // The type screen on its own also rejects a line of another type.
        assertFalse(commands[0].isTypeInNXLog("""{"type": "MatchEnd"}"""))
    }

    @Test
    fun onlySurveysTriggerOnceUnlessTheCommandSaysSo() {
        val jobs = listOf("""{"type": "StageClear"}""", """{"type": "MatchStart", "mode": "ranked"}""")
            .flatMap { jobsFor(it) }.associate { it.commandID to it.isOneTimeTrigger }
        // capture keeps the default false, while record takes true from its command.
        assertEquals(mapOf("capture" to false, "record" to true), jobs)
    }
}

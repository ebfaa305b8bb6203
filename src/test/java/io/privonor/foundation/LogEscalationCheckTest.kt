/*
 * Robolectric tests check that logging an item at or above the escalation level uploads today's
 * stored logs at once. Each test gets a fresh local TestServer and a LogKit built on the real
 * logging classes, and the server is stopped afterwards. Whether an escalation happened is read
 * from whether the server received a request. awaitUnlocked waits for the file store's lock to
 * clear before files are read back or the next case runs.
 */
package io.privonor.foundation

import android.app.Application
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogEscalationCheckTest {
    private val server = TestServer()
    private val kit = LogKit(server)

    @After
    fun stop() = server.close()

    @Test
    fun anItemAtTheThresholdUploadsTodaysLogsAtOnceAndOneBelowDoesNot() {
        // With the minimal upload level set to "critical", a level-3 warning still appears in the
        // escalated upload, so escalation sends today's items at any level. The two-day-old item
        // stays on disk.
        kit.config.minimalLogsLevel = "critical"
        kit.service.log(kit.item(4, "old error", daysAgo = 2))
        assertTrue(server.staysQuiet()) // nothing of today's yet

        kit.service.log(kit.item(3, "warning"))
        assertTrue(server.staysQuiet())

        kit.service.log(kit.item(4, "error"))
        assertEquals(listOf("warning", "error"), kit.sentItems(server.take()).map { it.message })
        kit.awaitUnlocked()
        assertEquals(listOf("old error"), kit.stored(daysAgo = 2))
    }

    @Test
    fun thresholdFollowsTheConfiguredLevelName() {
        // Each case gives a level name, an item level and whether that item escalates. For
        // example, "warning" does not escalate at 2 but "warn" does at 3, and an unrecognised name
        // still escalates at 4.
        val cases = listOf(
            Triple("warn", 3, true), Triple("warning", 2, false), Triple("info", 2, true),
            Triple("debug", 0, true), Triple("critical", 4, false), Triple("unknown", 4, true)
        )
        for ((name, level, escalates) in cases) {
            kit.config.minimalEscalationLogsLevel = name
            // The item is appended to today's file first, so an escalation has something to
            // upload. The check is then invoked directly as a function.
            LogEscalationCheck(kit.service)(kit.item(level).also(kit.rotator::append))
            // take() removes the request, so the next case starts with an empty queue.
            if (escalates) server.take() else assertTrue("$name / $level", server.staysQuiet())
            kit.awaitUnlocked()
        }
    }

    @Test
    fun withForcedSendingOffNothingEscalates() {
        // With forced sending switched off, even a level-5 item does not escalate.
        kit.config.enableForceSendLogsEscalation = false
        kit.service.log(kit.item(5, "fault"))
        assertTrue(server.staysQuiet())
    }
}

/*
 * Robolectric tests drive LogFileUploader.sendPendingLogs against a local TestServer. Items are
 * written encrypted with the file key into daily files. They are uploaded encrypted with the
 * backend key to LogRepository.PATH, and the sent lines are then removed from their files. A
 * normal upload filters by minimalLogsLevel, takes at most 500 items and starts with the oldest
 * file. A forced upload takes only today's file, at any level. Files are read back only after
 * awaitUnlocked, because they are rewritten after the server has answered.
 */
package io.privonor.foundation

import android.app.Application
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogFileUploaderTest {
    private val server = TestServer()
    private val kit = LogKit(server)

    @After
    fun stop() = server.close()

    @Test
    fun sendsStoredItemsAndDropsThemFromTheirFiles() {
        kit.rotator.append(kit.item(3, "a"))
        kit.rotator.append(kit.item(4, "b"))

        kit.uploader.sendPendingLogs(false)

        val request = server.take()
        assertEquals(LogRepository.PATH, request.path)
        assertEquals(listOf("a", "b"), kit.sentItems(request).map { it.message })
        kit.awaitUnlocked()
        // Once every line of a file has been sent, the file itself is removed.
        assertEquals(emptyList<String>(), kit.rotator.fileNames())
    }

    @Test
    fun withMinimalLevelWarnSendsLevelsThreeAndAboveAtMost500OldestFilesFirst() {
        kit.config.minimalLogsLevel = "warn"
        (0..5).forEach { kit.rotator.append(kit.item(it, "old $it", daysAgo = 1)) }
        // Worked case with "warn" as level 3: the older file gives old 3 to old 5 (3 items), and
        // today's file gives new 0 to new 496 (497 items), for 500 in all. Items old 0 to old 2
        // and new 497 to new 599 (103 lines) stay.
        repeat(600) { kit.rotator.append(kit.item(3, "new $it")) }

        kit.uploader.sendPendingLogs(false)

        val sent = kit.sentItems(server.take())
        assertEquals(500, sent.size)
        assertTrue(sent.all { it.level >= 3 })
        assertEquals(listOf("old 3", "old 4", "old 5", "new 0"), sent.take(4).map { it.message })
        kit.awaitUnlocked()
        assertEquals(listOf("old 0", "old 1", "old 2"), kit.stored(daysAgo = 1))
        assertEquals((497 until 600).map { "new $it" }, kit.stored())
    }

    @Test
    fun forcedUploadTakesTodaysFilesOnlyAtAnyLevel() {
        // The level set here is "error", yet the forced upload below also sends levels 0 and 2.
        kit.config.minimalLogsLevel = "error"
        kit.rotator.append(kit.item(5, "yesterday", daysAgo = 1))
        kit.rotator.append(kit.item(0, "today trace"))
        kit.rotator.append(kit.item(2, "today info"))

        kit.uploader.sendPendingLogs(true)

        assertEquals(listOf("today trace", "today info"), kit.sentItems(server.take()).map { it.message })
        kit.awaitUnlocked()
        assertEquals(listOf("yesterday"), kit.stored(daysAgo = 1))
        // Today's file is removed once all its lines are sent.
        assertFalse(kit.file().exists())
    }

    @Test
    fun linesThatDoNotDecryptOrParseAreSkippedAndTheIndexesAfterThemStillMatch() {
        kit.config.minimalLogsLevel = "warn"
        kit.rotator.append(kit.item(4, "sent first"))
        // One line is not cipher text, and the other decrypts but is not JSON. Both are skipped
        // rather than failing the upload.
        kit.file().appendText("not a cipher text\n" + kit.fileKey.encrypt("not json".toByteArray()) + "\n")
        kit.rotator.append(kit.item(1, "kept"))
        kit.rotator.append(kit.item(5, "sent last"))

        kit.uploader.sendPendingLogs(false)

        assertEquals(listOf("sent first", "sent last"), kit.sentItems(server.take()).map { it.message })
        kit.awaitUnlocked()
        // Both bad lines and "kept" remain, while the lines before and after them were removed.
        // This shows that removal hit the right line positions.
        assertEquals(listOf("?", "?", "kept"), kit.stored())
    }

    @Test
    fun aFailedSendMarksNothingSentAndUnlocksTheStore() {
        // On a 500 answer, the items stay in the file and the store unlocks, so the next call
        // sends the same two items again.
        server.status = 500
        kit.rotator.append(kit.item(4, "a"))
        kit.rotator.append(kit.item(5, "b"))

        kit.uploader.sendPendingLogs(false)

        assertEquals(2, kit.sentItems(server.take()).size)
        kit.awaitUnlocked()
        assertEquals(listOf("a", "b"), kit.stored())

        server.status = 200
        kit.uploader.sendPendingLogs(false)
        assertEquals(2, kit.sentItems(server.take()).size)
    }

    @Test
    fun withSdkLogsDisabledNothingIsSent() {
        // With SDK logs disabled, the item is still written to disk, but neither a normal nor a
        // forced upload sends it.
        kit.config.enableSDKLogs = false
        kit.service.log(kit.item(5, "critical"))

        kit.uploader.sendPendingLogs(false)
        kit.uploader.sendPendingLogs(true)

        assertTrue(server.staysQuiet())
        assertEquals(listOf("critical"), kit.stored())
    }
}

/*
 * Drives the logging and metrics classes end to end under Robolectric and prints, step by step,
 * what the HTTP server at baseUrl has received. One JoExecutorScope and one JoHttp client are
 * shared by the log uploader and the metrics reporter. The rotator, exporter and uploader all work
 * on one LogFileStore, and awaitSent polls that store's isLocked flag to know an upload has its
 * answer. Log files are sealed with fileKey and read back by showFiles, while uploaded batches are
 * sealed with backendKey and read back from the server's /received listing by decryptBatch. The
 * steps in run() must go in order, since each one relies on the files and server counts the
 * previous step left behind.
 */
package io.privonor.example

import android.app.Activity
import android.app.Application
import com.squareup.moshi.Types
import io.privonor.executor.JoExecutorScope
import io.privonor.foundation.ActivityFallbackListener
import io.privonor.foundation.LogEncryptor
import io.privonor.foundation.LogEntriesMapper
import io.privonor.foundation.LogFileExporter
import io.privonor.foundation.LogFileRotator
import io.privonor.foundation.LogFileStore
import io.privonor.foundation.LogFileUploader
import io.privonor.foundation.LogRepository
import io.privonor.foundation.MetricBuilder
import io.privonor.foundation.MetricsReporter
import io.privonor.foundation.MetricsStore
import io.privonor.foundation.MonitoringRepository
import io.privonor.foundation.PendingActivityState
import io.privonor.internal.lifecycle.AppStateNotifier
import io.privonor.johttp.JoHttp
import io.privonor.logger.LogConfig
import io.privonor.logger.Logger
import io.privonor.logging.LogEscalationWatcher
import io.privonor.logging.SDKLoggingRemoteConfigProvider
import io.privonor.logging.SDKLoggingService
import io.privonor.logging.dto.DiskStorageItem
import io.privonor.monitoring.MetricName
import io.privonor.monitoring.SDKMonitoringRemoteConfigProvider
import io.privonor.monitoring.SdkInfoProvider
import io.privonor.utils.ObjectStorage
import io.privonor.utils.Time
import io.privonor.utils.sdkMoshi
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The SDK at work on its real classes, under Robolectric, against the stand-in server
 * (stubs/sdk-server/server.js) at the system property sdk.baseUrl (default
 * http://127.0.0.1:8787). Run it with stubs/sdk-server/example.sh. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SdkExample {
    /**
     * A missing or blank sdk.baseUrl property falls back to the default, so passing an empty -D
     * value still works.
     */
    private val baseUrl = System.getProperty("sdk.baseUrl")?.takeIf { it.isNotBlank() } ?: "http://127.0.0.1:8787"
    private val app = RuntimeEnvironment.getApplication()
    private val scope = JoExecutorScope()
    /**
     * The same scope drives this client and, below, the uploader and the metrics reporter.
     */
    private val http = JoHttp(baseUrl, scope)
    /**
     * Milliseconds in a day, 24 × 60 × 60 × 1000; item() subtracts whole multiples of it to
     * back-date entries.
     */
    private val day = 86_400_000L

    // Logging: a key for the files on the device, another for the batches sent to the backend
    private val fileKey = LogEncryptor(randomKey())
    /**
     * Both keys are 32 fresh random bytes for each run, so files and batches from an earlier run
     * cannot be read by this one.
     */
    private val backendKey = LogEncryptor(randomKey())
    private val logConfig = LogConfig(Logger())
    private val remoteConfig = SDKLoggingRemoteConfigProvider(minimalLogsLevel = "warn", minimalEscalationLogsLevel = "error")
    /**
     * The store gets its key through a lambda, and showFiles decrypts the lines with that same
     * fileKey.
     */
    private val store = LogFileStore(app, logConfig) { fileKey }
    private val rotator = LogFileRotator(store)
    private val uploader = LogFileUploader(
        logConfig, store, scope, rotator, LogFileExporter(store), backendKey, remoteConfig,
        LogRepository(http), LogEntriesMapper()
    )
    /**
     * The watcher and the uploader read the same remoteConfig, with minimal level warn and
     * escalation level error.
     */
    private val logging = SDKLoggingService(LogEscalationWatcher(remoteConfig), rotator, uploader)

    @Test
    fun run() {
        println("\n=== Privonor SDK example against $baseUrl")
        // Clears what the server holds so that received() counts in later steps start from zero;
        // post() ends the run on any answer other than 200.
        post("/reset")

        step("1. Log items of several levels and dates, each file a day of encrypted JSON lines")
        // These entries go straight to the rotator rather than through logging.log, so no
        // escalation check runs for the back-dated entries.
        listOf(0 to "cache warmed", 2 to "sync started", 3 to "retrying upload", 4 to "upload failed")
            .forEach { (level, text) -> rotator.append(item(level, text, daysAgo = 2)) }
        listOf(1 to "config read", 5 to "database corrupt")
            .forEach { (level, text) -> rotator.append(item(level, text, daysAgo = 1)) }
        logging.log(item(2, "wallet opened"))
        logging.log(item(3, "price feed slow"))
        println("(today's info and warn stay local: the escalation level is error)")
        showFiles()

        step("2. An error today escalates: today's files go up at once, at any level")
        logging.log(item(4, "payment failed"))
        // Steps 2 to 4 read the server only after this returns, so each batch count they print
        // includes the finished upload.
        awaitSent()
        showLastLogBatch()
        showFiles()

        step("3. The server fails the next upload: nothing is marked sent")
        // The query asks for status 500 with count 1, and step 3 expects that upload to leave the
        // log batch count unchanged.
        post("/fail?status=500&count=1")
        uploader.sendPendingLogs(false)
        awaitSent()
        println("the server answered 500 and holds ${received("logs").size} log batch still")
        showFiles()

        step("4. sendPendingLogs: levels warn (3) and above from all files, oldest first")
        // The count of 1 was spent on step 3's upload, so this attempt is expected to go through.
        uploader.sendPendingLogs(false)
        awaitSent()
        showLastLogBatch()
        showFiles()

        step("5. Metrics recorded, then the app goes to the background, which sends them")
        val metrics = MetricsStore(ObjectStorage(app))
        val reporter = MetricsReporter(
            MetricBuilder(), metrics, MonitoringRepository(SdkInfoProvider("1.0.0"), http),
            AppStateNotifier(app), scope, SDKMonitoringRemoteConfigProvider()
        )
        // setup() creates, starts and resumes the activity, so the pause and stop below move the
        // app to the background.
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        reporter.recordMetric(MetricName("logs_sent"), 9, escalation = false)
        reporter.recordMetric(MetricName("upload_failed"), 1, escalation = true)
        reporter.recordMetric(MetricName("startup_ms"), 420, escalation = false)
        println("recorded ${metrics.metrics.size} metrics; moving the app to the background")
        // The count taken before the move lets the wait below look for a new batch, not one the
        // server already held.
        val before = received("metrics").size
        screen.pause().stop()
        await("metric batch") { received("metrics").size > before }
        // Moshi reads JSON numbers in an untyped map as Double, which is why the values are
        // printed through toLong.
        val batch = (received("metrics").last()["body"] as Map<*, *>)["metrics"] as List<*>
        println("server received a batch of ${batch.size}, labelled ${(batch.first() as Map<*, *>)["label"]}:")
        batch.forEach { m ->
            m as Map<*, *>
            println("  ${m["metric"]} = ${(m["value"] as Double).toLong()}" + if (m["isEscalation"] == true) " (escalation)" else "")
        }

        step("6. An activity time-out: the cancel callback fires 300 ms after resume")
        // The activity is only created here, so the listener is registered before the resume
        // below, and resumedAt is taken just before that resume.
        val activity = Robolectric.buildActivity(Activity::class.java).create()
        // The state is keyed by the identity hash of this exact activity instance.
        val state = PendingActivityState(System.identityHashCode(activity.get()))
        val fired = CountDownLatch(1)
        val resumedAt = System.nanoTime()
        app.registerActivityLifecycleCallbacks(ActivityFallbackListener(state, Time(300)) {
            println("cancel callback after ${(System.nanoTime() - resumedAt) / 1_000_000} ms")
            fired.countDown()
        })
        activity.start().resume()
        // check throws IllegalStateException if the latch is not counted down within 5 s, which
        // ends the run.
        check(fired.await(5, TimeUnit.SECONDS)) { "the cancel callback did not fire" }
        println("state done: ${state.isDone.get()}")

        step("7. All the server holds")
        println("${received("logs").size} log batches (decrypted here with the backend key):")
        received("logs").forEachIndexed { i, entry ->
            println("  batch ${i + 1} at ${entry["at"]}: " + decryptBatch(entry).joinToString { "${it.level} ${it.message}" })
        }
        println("${received("metrics").size} metric batches")
        println("=== done\n")
    }

    /**
     * The timestamp is now minus daysAgo days, so daysAgo = 2 gives now − 172,800,000 ms; Int
     * times Long is computed as Long, so the product does not overflow Int.
     */
    private fun item(level: Int, message: String, daysAgo: Int = 0) =
        DiskStorageItem(level, message, "example", System.currentTimeMillis() - daysAgo * day)

    private fun step(title: String) = println("\n--- $title")

    private fun showFiles() {
        println("files in filesDir:")
        // Names are sorted so the files print in a stable order; each line is decrypted with
        // fileKey and parsed as one DiskStorageItem, and !! throws if a line parses to null.
        rotator.fileNames().sorted().forEach { name ->
            val lines = File(app.filesDir, name).readLines()
            println("  $name: ${lines.size} encrypted lines: " + lines.joinToString { line ->
                sdkMoshi.adapter(DiskStorageItem::class.java).fromJson(fileKey.decrypt(line))!!
                    .let { "${it.level} ${it.message}" }
            })
        }
    }

    /** Waits until the upload in flight (if any) has its answer. */
    private fun awaitSent() = await("upload") { !store.isLocked.get() }

    private fun showLastLogBatch() {
        val batch = received("logs").lastOrNull() ?: return println("server received no log batch")
        // Prints only the first 40 characters of the sealed string before showing its decrypted
        // items.
        println("server received ${(batch["body"] as Map<*, *>)["logs"].toString().take(40)}... which decrypts to:")
        decryptBatch(batch).forEach { println("  level ${it.level}: ${it.message}") }
    }

    private fun decryptBatch(entry: Map<String, Any?>): List<DiskStorageItem> {
        // The body's logs field is one sealed string; decrypting it with backendKey yields a JSON
        // array of items.
        val sealed = (entry["body"] as Map<*, *>)["logs"] as String
        return sdkMoshi.adapter<List<DiskStorageItem>>(
            Types.newParameterizedType(List::class.java, DiskStorageItem::class.java)
        ).fromJson(backendKey.decrypt(sealed))!!
    }

    @Suppress("UNCHECKED_CAST")
    private fun received(kind: String): List<Map<String, Any?>> {
        // Each call fetches the whole /received listing again, so every count reflects the server
        // at that moment; a missing kind makes the cast below throw.
        val all = sdkMoshi.adapter(Map::class.java).fromJson(URL("$baseUrl/received").readText())!!
        return all[kind] as List<Map<String, Any?>>
    }

    private fun post(path: String) {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        check(connection.responseCode == 200) { "POST $path: ${connection.responseCode}" }
        connection.disconnect()
    }

    /**
     * Polls every 20 ms for up to 10 s; the condition is tested before the deadline, so one that
     * already holds returns without sleeping.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /**
     * 32 bytes, a 256-bit key, filled from SecureRandom.
     */
    private fun randomKey() = ByteArray(32).also(SecureRandom()::nextBytes)
}

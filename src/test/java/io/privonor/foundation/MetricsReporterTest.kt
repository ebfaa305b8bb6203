/*
 * Robolectric tests cover MetricsReporter with a real MetricsStore over ObjectStorage, a
 * MonitoringRepository posting through JoHttp to a local TestServer, and an AppStateNotifier on
 * the test application. The tests check four things. A record is persisted before it is kept in
 * memory. The hundredth record sends a batch, and its callback runs after the server has accepted
 * it. Going to the background sends the batch. A disabled or empty reporter, or a failing server,
 * sends nothing or calls no batch callback.
 */
package io.privonor.foundation

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import io.privonor.executor.JoExecutorScope
import io.privonor.internal.lifecycle.AppStateNotifier
import io.privonor.johttp.JoHttp
import io.privonor.monitoring.MetricName
import io.privonor.monitoring.SDKMonitoringRemoteConfigProvider
import io.privonor.monitoring.SdkInfoProvider
import io.privonor.monitoring.dto.BatchSDKMetricRequest
import io.privonor.utils.ObjectStorage
import io.privonor.utils.sdkMoshi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MetricsReporterTest {
    private val server = TestServer()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The test holds the same store the reporter writes to, so store.metrics shows the reporter's
     * in-memory records. A second MetricsStore over the same application reads only what was
     * persisted.
     */
    private val store = MetricsStore(ObjectStorage(app))
    private val config = SDKMonitoringRemoteConfigProvider()
    private val scope = JoExecutorScope()
    private val reporter = MetricsReporter(
        MetricBuilder(), store, MonitoringRepository(SdkInfoProvider("1.2.3"), JoHttp(server.url, scope)),
        AppStateNotifier(app), scope, config
    )
    private val metric = MetricName("logs_sent")

    @After
    fun stop() = server.close()

    /**
     * Decodes a request body as BatchSDKMetricRequest and returns its metrics list.
     */
    private fun batch(request: TestServer.Received) =
        sdkMoshi.adapter(BatchSDKMetricRequest::class.java).fromJson(request.body)!!.metrics

    @Test
    fun aRecordedMetricIsPersistedBeforeItIsKeptInMemory() {
        // -1 means the preferences listener never ran.
        val inMemoryWhenWritten = AtomicInteger(-1)
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
            inMemoryWhenWritten.set(store.metrics.size)
        }
        // The listener fires when the preferences file named here changes, and notes how many
        // records were in memory at that moment.
        app.getSharedPreferences("privonor-sdk", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener)

        reporter.recordMetric(metric, 7, escalation = true)

        // Zero in memory at the time of the write means the record was persisted first.
        assertEquals(0, inMemoryWhenWritten.get())
        assertEquals(1, store.metrics.size)
        val readBack = MetricsStore(ObjectStorage(app)).metrics.single()
        assertEquals(store.metrics.single(), readBack)
        assertEquals("logs_sent", readBack.metric)
    }

    @Test
    fun theHundredthRecordSendsTheBatchAndCallsBackAfterTheServerAcceptedItWhichDropsItsRecords() {
        val submitted = CountDownLatch(1)
        // The first 99 records stay below the batch size, so their callbacks must not run.
        repeat(99) { reporter.recordMetric(metric, it.toLong(), false) { error("sent early") } }
        assertTrue(server.staysQuiet())

        // Reading requests.size without taking shows the batch reached the server before this
        // callback ran.
        reporter.recordMetric(metric, 99, false) {
            assertEquals(1, server.requests.size) // the server has the batch already
            submitted.countDown()
        }

        assertTrue(submitted.await(5, TimeUnit.SECONDS))
        val request = server.take()
        assertEquals("/v1/sdk-monitoring/metric", request.path)
        val metrics = batch(request)
        // The batch holds all 100 records in the order they were recorded.
        assertEquals((0L..99L).toList(), metrics.map { it.value })
        assertEquals("1.2.3", metrics.first().label.sdkVersion)
        assertEquals("android", metrics.first().label.platform)

        // Once the batch is accepted, its records are removed from storage too. A single new
        // record does not reach the batch size, so only sendMetrics sends it.
        assertEquals(emptyList<Any>(), MetricsStore(ObjectStorage(app)).metrics)
        reporter.recordMetric(metric, 100, false)
        assertTrue(server.staysQuiet())
        reporter.sendMetrics()
        assertEquals(listOf(100L), batch(server.take()).map { it.value })
    }

    @Test
    fun goingToTheBackgroundSendsAndComingToTheForegroundDoesNot() {
        // setup() brings the activity to resumed, and pause().stop() then puts the app in the
        // background.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        reporter.recordMetric(metric, 1, true)
        assertTrue(server.staysQuiet())

        activity.pause().stop()
        // The escalation flag given to recordMetric is carried into the sent metric.
        assertEquals(listOf(true), batch(server.take()).map { it.isEscalation })

        activity.start().resume()
        assertTrue(server.staysQuiet())
    }

    @Test
    fun withMetricsDisabledOrNoneStoredNothingIsSent() {
        val callbacks = AtomicInteger()
        // With nothing stored, sendMetrics calls neither callback.
        reporter.sendMetrics({ callbacks.incrementAndGet() }, { callbacks.incrementAndGet() })

        // With metrics disabled, the record and the send that follow produce neither a request nor
        // a callback.
        config.enableSDKMetrics = false
        reporter.recordMetric(metric, 1, false)
        reporter.sendMetrics({ callbacks.incrementAndGet() }, { callbacks.incrementAndGet() })

        assertTrue(server.staysQuiet())
        assertEquals(0, callbacks.get())
    }

    @Test
    fun aServerErrorReachesOnFailureAndNotTheBatchCallback() {
        // A 503 answer makes sendMetrics fail, and the failure's message carries the status code.
        server.status = 503
        val failure = AtomicReference<Throwable>()
        val done = CountDownLatch(1)
        reporter.recordMetric(metric, 1, false)

        reporter.sendMetrics({ done.countDown() }, { failure.set(it); done.countDown() })

        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertTrue(failure.get().message!!.contains("503"))

        // The failed record is kept, so 99 more make 100 and trigger a batch. The first take below
        // is the failed sendMetrics request and the second is that batch. Because the server
        // rejects it too, no callback runs.
        val submitted = AtomicInteger()
        repeat(99) { reporter.recordMetric(metric, 1, false) { submitted.incrementAndGet() } }
        server.take()
        server.take()
        assertTrue(server.staysQuiet())
        assertEquals(0, submitted.get())
    }
}

/*
 * Buffers metric records in metricsStore and uploads them as one batch POST. A send starts when
 * the app moves to the background and again once 100 or more records are stored. Every change to
 * the list builds a new list, writes it to storage under CACHE_KEY and then replaces
 * metricsStore.metrics, all inside synchronized(metricsStore). A send works on a copy and removes
 * exactly those records, only after the server accepts the batch.
 */
package io.privonor.foundation

import io.privonor.executor.JoExecutorScope
import io.privonor.internal.lifecycle.AppStateNotifier
import io.privonor.johttp.Call
import io.privonor.johttp.EmptyResponse
import io.privonor.johttp.Request
import io.privonor.monitoring.MetricName
import io.privonor.monitoring.SDKMonitoringRemoteConfigProvider
import io.privonor.monitoring.dto.BatchSDKMetricRequest
import io.privonor.monitoring.dto.Label
import io.privonor.monitoring.dto.SDKMetricRequest
import io.privonor.monitoring.model.MetricRecord
import io.privonor.utils.IdGenerator
import io.privonor.utils.Time
import io.privonor.utils.minutes
import io.privonor.utils.now

class MetricsReporter(
    private val metricBuilder: MetricBuilder,
    private val metricsStore: MetricsStore,
    private val monitoringRepository: MonitoringRepository,
    private val appStateNotifier: AppStateNotifier,
    private val executorScope: JoExecutorScope,
    private val remoteConfigProvider: SDKMonitoringRemoteConfigProvider
) {

    private var lastFlushTime: Time? = null

    /**
     * Registered once per instance; a foreground change does nothing.
     */
    init {
        // Auf Wechsel des App-Zustands reagieren
        appStateNotifier.onStateChange { state ->
            when (state) {
                is JoAppState.Foreground -> {
                }
                is JoAppState.Background -> {
                    sendMetrics()
                }
            }
        }
    }

    fun recordMetric(
        metricName: MetricName,
        value: Long,
        escalation: Boolean,
        onBatchSubmitted: () -> Unit = {}
    ) {

        val newRecord = MetricRecord(
            IdGenerator.generateRandomId(),
            metricName.metric,
            value,
            escalation,
            now()
        )

        // The list is copied rather than changed in place, so the previous list object is never
        // mutated; storage is written before the field is replaced.
        synchronized(metricsStore) {
            val updatedMetricList = metricsStore.metrics.toMutableList().apply {
                add(newRecord)
            }.toList()

            metricsStore.storage.setObjectList(MetricsStore.CACHE_KEY, updatedMetricList, MetricRecord::class.java)

            metricsStore.metrics = updatedMetricList
        }

        // Ab 100 gespeicherten Metriken wird sofort gesendet
        if (metricsStore.metrics.size >= 100) {
            // onBatchSubmitted becomes sendMetrics' onSuccess, so it runs only after the server
            // accepts the batch. It never runs when fewer than 100 records are stored or metrics
            // are disabled.
            sendMetrics(onBatchSubmitted)
        }
    }

    fun sendMetrics(onSuccess: () -> Unit = {}, onFailure: ((Throwable) -> Unit) = {}
    ) {
        // Zuerst wird geprüft, ob die Metriken per Remote Config aktiviert sind
        if (!remoteConfigProvider.enableSDKMetrics) return

        // Disabled metrics or an empty store return without calling onSuccess or onFailure.
        if (metricsStore.metrics.isEmpty()) return


        // Sending works on a snapshot. Once the server has accepted it, its records are removed
        // from metricsStore; records added meanwhile stay for the next send.
        val metricsToSend: List<MetricRecord> = metricsStore.metrics.toList()
        val internalOnSuccess = {
            lastFlushTime = now()
            synchronized(metricsStore) {
                // Subtraction by equality keeps records that arrived after the snapshot.
                val remaining = metricsStore.metrics - metricsToSend.toSet()
                metricsStore.storage.setObjectList(MetricsStore.CACHE_KEY, remaining, MetricRecord::class.java)
                metricsStore.metrics = remaining
            }
            onSuccess()
        }
        val internalOnFailure: (Throwable) -> Unit = { error ->
            onFailure(error)
        }
        if (metricsToSend.isEmpty()) {
            internalOnSuccess()
            return
        }

        val requestList: List<SDKMetricRequest> = metricsToSend.map { record ->
            val info = monitoringRepository.sdkInfoProvider.info
            // Every request carries the current SDK info; a missing sdkHash is sent as an empty
            // string.
            val label = Label(
                info.sdkHash.orEmpty(),
                info.wrapper,
                info.sdkVersion,
                info.osVersion,
                info.platform
            )
            SDKMetricRequest(
                label,
                record.isEscalation,
                record.metric,
                record.value
            )
        }
        val batchRequest = BatchSDKMetricRequest(requestList)
        val request = Request.post(
            Request.stringToUrl("/v1/sdk-monitoring/metric"),
            MetricsRequestBody(BatchMetricSerializer, batchRequest)
        )


        // The call is enqueued and returns at once. On failure the records stay in the store for
        // the next send, and lastFlushTime changes only on success.
        Call(monitoringRepository.http, request, EmptyResponse::class.java)
            .onSuccess { response ->
                internalOnSuccess()
            }.onFailure { error ->
                internalOnFailure(error)
            }.enqueue()
    }

    companion object {
        private val FLUSH_INTERVAL = minutes(5)
    }

}

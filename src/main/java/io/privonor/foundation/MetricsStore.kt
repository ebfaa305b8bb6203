package io.privonor.foundation

import io.privonor.monitoring.model.MetricRecord
import io.privonor.utils.ObjectStorage

/** The recorded metrics: in memory, and in [storage] under [CACHE_KEY], read back on creation. */
class MetricsStore(val storage: ObjectStorage) {
    @Volatile
    var metrics: List<MetricRecord> = storage.getObjectList(CACHE_KEY, MetricRecord::class.java)

    companion object {
        const val CACHE_KEY = "sdk-metrics-cache"
    }
}

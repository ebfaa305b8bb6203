/*
 * One recorded metric, as MetricsStore keeps it in memory and in storage.
 */
package io.privonor.monitoring.model

import io.privonor.utils.Time

data class MetricRecord(
    val id: String,
    val metric: String,
    val value: Long,
    val isEscalation: Boolean,
    val time: Time
)

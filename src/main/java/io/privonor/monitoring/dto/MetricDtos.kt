/*
 * The JSON shapes of a metric upload: a batch of labelled metric values.
 */
package io.privonor.monitoring.dto

/**
 * Unlike in SdkInfo, sdkHash here is not nullable.
 */
data class Label(
    val sdkHash: String,
    val wrapper: String,
    val sdkVersion: String,
    val osVersion: String,
    val platform: String
)

data class SDKMetricRequest(
    val label: Label,
    val isEscalation: Boolean,
    val metric: String,
    val value: Long
)

data class BatchSDKMetricRequest(val metrics: List<SDKMetricRequest>)

/*
 * Metric names, the backend's metrics switch, and the labels that each metric carries.
 */
package io.privonor.monitoring

import android.os.Build

data class MetricName(val metric: String)

class SDKMonitoringRemoteConfigProvider(@Volatile var enableSDKMetrics: Boolean = true)

/** What every metric is labelled with. */
class SdkInfo(
    val sdkHash: String?,
    val wrapper: String,
    val sdkVersion: String,
    val osVersion: String,
    val platform: String
)

class SdkInfoProvider(
    private val sdkVersion: String,
    private val wrapper: String = "native",
    private val sdkHash: String? = null
) {
    /**
     * A new SdkInfo on each read; a null OS release becomes an empty string.
     */
    val info: SdkInfo
        get() = SdkInfo(sdkHash, wrapper, sdkVersion, Build.VERSION.RELEASE.orEmpty(), "android")
}

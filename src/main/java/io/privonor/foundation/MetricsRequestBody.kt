/*
 * A request body that serializes a metrics batch to JSON with the SDK's Moshi each time its bytes
 * are read.
 */
package io.privonor.foundation

import io.privonor.johttp.RequestBody
import io.privonor.monitoring.dto.BatchSDKMetricRequest
import io.privonor.utils.sdkMoshi

class MetricsRequestBody(
    private val serializer: BatchMetricSerializer,
    private val batch: BatchSDKMetricRequest
) : RequestBody {
    override val contentType = "application/json"
    override fun bytes() = serializer.serialize(batch).toByteArray(Charsets.UTF_8)
}

object BatchMetricSerializer {
    /**
     * Built once and shared by every body.
     */
    private val adapter = sdkMoshi.adapter(BatchSDKMetricRequest::class.java)

    fun serialize(batch: BatchSDKMetricRequest): String = adapter.toJson(batch)
}

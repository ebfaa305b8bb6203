package io.privonor.foundation

import io.privonor.johttp.Call
import io.privonor.johttp.EmptyResponse
import io.privonor.johttp.JoHttp
import io.privonor.johttp.Request
import io.privonor.johttp.RequestBody

/** Posts an encrypted batch of log items, {"logs": "<Base64>"}, to the log endpoint. */
class LogRepository(private val http: JoHttp) {
    fun send(encrypted: String, onSuccess: () -> Unit, onFailure: (Throwable) -> Unit) {
        val body = object : RequestBody {
            override val contentType = "application/json"
            // Base64 needs no JSON escaping
            override fun bytes() = "{\"logs\":\"$encrypted\"}".toByteArray(Charsets.UTF_8)
        }
        Call(http, Request.post(Request.stringToUrl(PATH), body), EmptyResponse::class.java)
            .onSuccess { onSuccess() }
            .onFailure(onFailure)
            .enqueue()
    }

    companion object {
        const val PATH = "/v1/sdk-logging/logs"
    }
}

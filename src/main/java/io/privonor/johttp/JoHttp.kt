package io.privonor.johttp

import com.squareup.moshi.Moshi
import io.privonor.executor.JoExecutorScope
import io.privonor.utils.sdkMoshi
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

/** HTTP client of the SDK: paths go to [baseUrl], calls run on [executorScope]. */
class JoHttp(
    private val baseUrl: String,
    val executorScope: JoExecutorScope,
    val moshi: Moshi = sdkMoshi,
    private val timeoutMillis: Int = 15_000
) {
    /** Sends on the calling thread; returns the body of a 2xx answer and throws on any other. */
    fun execute(request: Request): String {
        val url = if (request.url.isAbsolute) request.url.toURL() else URL(baseUrl.trimEnd('/') + request.url)
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.method
            connection.connectTimeout = timeoutMillis
            connection.readTimeout = timeoutMillis
            request.body?.let { body ->
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", body.contentType)
                connection.outputStream.use { it.write(body.bytes()) }
            }
            val code = connection.responseCode
            val ok = code in 200..299
            val text = (if (ok) connection.inputStream else connection.errorStream)
                ?.bufferedReader()?.use { it.readText() }.orEmpty()
            if (!ok) throw IOException("HTTP $code from $url: $text")
            return text
        } finally {
            connection.disconnect()
        }
    }
}

class Request private constructor(val method: String, val url: URI, val body: RequestBody?) {
    companion object {
        fun post(url: URI, body: RequestBody) = Request("POST", url, body)

        /** A URL, or a path that the client puts after its base URL. */
        fun stringToUrl(value: String): URI = URI(value)
    }
}

interface RequestBody {
    val contentType: String
    fun bytes(): ByteArray
}

/** For endpoints that answer with no data of interest. */
class EmptyResponse

/** One request: [enqueue] sends it off the caller's thread and then calls back there, once. */
class Call<T : Any>(
    private val http: JoHttp,
    private val request: Request,
    private val responseType: Class<T>
) {
    private var onSuccess: (T) -> Unit = {}
    private var onFailure: (Throwable) -> Unit = {}

    fun onSuccess(callback: (T) -> Unit) = apply { onSuccess = callback }

    fun onFailure(callback: (Throwable) -> Unit) = apply { onFailure = callback }

    fun enqueue() = http.executorScope.launch {
        val response = try {
            http.moshi.adapter(responseType).fromJson(http.execute(request).ifBlank { "{}" })
                ?: throw IOException("No response body")
        } catch (e: Exception) {
            onFailure(e)
            return@launch
        }
        onSuccess(response)
    }
}

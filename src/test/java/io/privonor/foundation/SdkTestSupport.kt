/*
 * Shared support for the Robolectric tests. TestServer is a local HTTP server that queues each
 * request for the test to inspect. awaitTrue polls a condition until it holds. LogKit wires the
 * logging SDK's real classes, with fixed keys, to a TestServer. Tests log or append items through
 * the kit, read uploads with take() or staysQuiet(), and decrypt them with sentItems. Files are
 * read back with stored() once awaitUnlocked has returned.
 */
package io.privonor.foundation

import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpServer
import io.privonor.executor.JoExecutorScope
import io.privonor.johttp.JoHttp
import io.privonor.logger.LogConfig
import io.privonor.logger.Logger
import io.privonor.logging.LogEscalationWatcher
import io.privonor.logging.SDKLoggingRemoteConfigProvider
import io.privonor.logging.SDKLoggingService
import io.privonor.logging.dto.DiskStorageItem
import io.privonor.utils.sdkMoshi
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** An HTTP server on 127.0.0.1 that queues each request's path and body and answers [status]. */
class TestServer : AutoCloseable {
    class Received(val path: String, val body: String)

    /**
     * Public, so a test can check its size without consuming requests.
     */
    val requests = LinkedBlockingQueue<Received>()
    /**
     * Volatile because the test thread sets it while the server's handler thread reads it.
     */
    @Volatile var status = 200
    /**
     * Port 0 lets the system choose a free port, which url reads back. A backlog of 0 means the
     * system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests.add(Received(exchange.requestURI.path, exchange.requestBody.readBytes().decodeToString()))
            // Every request is answered with an empty JSON object and the current status.
            val reply = "{}".toByteArray()
            exchange.sendResponseHeaders(status, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        start()
    }
    val url get() = "http://127.0.0.1:${server.address.port}"

    /**
     * Waits up to 5 seconds for the next request and removes it from the queue.
     */
    fun take(): Received = requests.poll(5, TimeUnit.SECONDS) ?: error("no request arrived")

    /** True when no request arrives within a short while. */
    fun staysQuiet(): Boolean = requests.poll(200, TimeUnit.MILLISECONDS) == null

    /**
     * Stops the server without waiting for exchanges in progress.
     */
    override fun close() = server.stop(0)
}

/**
 * Polls the condition every 10 ms and throws an IllegalStateException naming what was awaited once
 * 5 seconds have passed.
 */
fun awaitTrue(what: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out waiting: $what" }
        Thread.sleep(10)
    }
}

/** The logging SDK wired on the real classes, uploading to [server]. */
class LogKit(val server: TestServer) {
    val context = RuntimeEnvironment.getApplication()
    /**
     * Fixed key bytes let tests decrypt, with these same instances, what the SDK writes to disk
     * and what it uploads.
     */
    val fileKey = LogEncryptor(ByteArray(16) { it.toByte() })
    val backendKey = LogEncryptor(ByteArray(32) { (it * 7).toByte() })
    val config = SDKLoggingRemoteConfigProvider()
    /**
     * The store gets its encryption key from this lambda, which always returns fileKey.
     */
    val store = LogFileStore(context, LogConfig(Logger())) { fileKey }
    val rotator = LogFileRotator(store)
    private val scope = JoExecutorScope()
    val uploader = LogFileUploader(
        null, store, scope, rotator, LogFileExporter(store), backendKey, config,
        LogRepository(JoHttp(server.url, scope)), LogEntriesMapper()
    )
    /**
     * log() on this service passes each item through the escalation watcher, the rotator and the
     * uploader.
     */
    val service = SDKLoggingService(LogEscalationWatcher(config), rotator, uploader)
    private val items = sdkMoshi.adapter<List<DiskStorageItem>>(
        Types.newParameterizedType(List::class.java, DiskStorageItem::class.java)
    )

    /**
     * The timestamp is moved back by daysAgo whole days, which puts the item in an earlier day's
     * file.
     */
    fun item(level: Int, message: String = "level $level", daysAgo: Int = 0) =
        DiskStorageItem(level, message, "test", System.currentTimeMillis() - daysAgo * DAY)

    /** The items of one upload, decrypted with the backend key. */
    fun sentItems(request: TestServer.Received): List<DiskStorageItem> {
        // The upload body is a JSON object whose "logs" string decrypts with the backend key to a
        // JSON list of items.
        val logs = sdkMoshi.adapter(Map::class.java).fromJson(request.body)!!["logs"] as String
        return items.fromJson(backendKey.decrypt(logs))!!
    }

    fun file(daysAgo: Int = 0): File {
        // The date is formatted in the default time zone. For daysAgo = 1, the name is that of
        // yesterday's "sdk-logs-yyyy-MM-dd.log" file.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis() - daysAgo * DAY)
        return File(context.filesDir, "sdk-logs-$date.log")
    }

    /** The messages a file still holds, "?" for a line that does not decrypt or parse. */
    fun stored(daysAgo: Int = 0): List<String> = file(daysAgo).takeIf { it.exists() }?.readLines().orEmpty().map { line ->
        runCatching { sdkMoshi.adapter(DiskStorageItem::class.java).fromJson(fileKey.decrypt(line))!!.message }
            .getOrDefault("?")
    }

    /**
     * The store sets isLocked while an upload runs, so reading files before it clears could see
     * lines not yet removed.
     */
    fun awaitUnlocked() = awaitTrue("store unlocked") { !store.isLocked.get() }

    private companion object {
        /**
         * Milliseconds in a day: 24 × 60 × 60 × 1000.
         */
        const val DAY = 86_400_000L
    }
}

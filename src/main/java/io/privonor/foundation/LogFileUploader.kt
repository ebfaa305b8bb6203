/*
 * Collects stored log items and uploads them as one encrypted batch. sendPendingLogs reads each
 * rotated file and decrypts its lines while holding the exporter store's monitor. It then parses
 * them with Moshi, selects up to 500 items by level and groups them by file name and index.
 * sendEncryptedLogs turns that map into JSON, encrypts it and passes it to logRepository, and
 * after a successful send the rotator gets each file's sent indices. The isSending and
 * resendRequested flags and logFileStore.isLocked are shared by both methods and the repository
 * callbacks.
 */
package io.privonor.foundation

import io.privonor.executor.JoExecutorScope
import io.privonor.logger.LogConfig
import io.privonor.logging.SDKLoggingRemoteConfigProvider
import io.privonor.logging.dto.DiskStorageItem
import io.privonor.utils.Time
import io.privonor.utils.minutes
import io.privonor.utils.now
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class LogFileUploader(
    private val config: LogConfig?,
    private val logFileStore: LogFileStore,
    private val executorScope: JoExecutorScope,
    private val logFileRotator: LogFileRotator,
    private val logFileExporter: LogFileExporter,
    private val logBackendEncryptor: LogEncryptor,
    private val sdkLoggingRemoteConfigProvider: SDKLoggingRemoteConfigProvider,
    private val logRepository: LogRepository,
    private val logBackendEntriesMapper: LogEntriesMapper
) {

    private var lastSendTime: Time? = null;
    private val isSending = AtomicBoolean(false)
    private val resendRequested = AtomicBoolean(false)

    /**
     *   Sends stored logs; with forceToUpload only today's files, regardless of log level
     */
    fun sendPendingLogs(forceToUpload: Boolean) {
        //All logs sending is disabled by remote config, do not send anything
        if (!sdkLoggingRemoteConfigProvider.enableSDKLogs) {
            return
        }

        val allFiles = logFileRotator.fileNames()

        // With force, only files dated today are read, in descending name order; otherwise every
        // file is read in ascending name order, so under the 500 cap the files sorting first are
        // taken first.
        val fileNamesToSend = if (forceToUpload) {
            val today = LogFileRotator.fileDateOf(LogFileRotator.currentFileDate())

            allFiles
                .filter { LogFileRotator.fileDateOf(it) == today }
                .sortedDescending()
        } else {
            allFiles.sorted()
        }

        // Maps file name to (index in the parsed list to item); insertion order keeps the file
        // order above, and these keys are what onFileSent later receives.
        val result = LinkedHashMap<String, LinkedHashMap<Int, DiskStorageItem>>()
        var totalAdded = 0

        for (fileName in fileNamesToSend) {
            val store = logFileExporter.fileStore
            val decryptedLines = synchronized(store) {
                // Without a decryptor or an existing file, the file contributes no lines.
                val encryptor = store.decryptorProvider() ?: return@synchronized emptyList()
                val file = File(store.context.filesDir, fileName)
                if (!file.exists()) return@synchronized emptyList()
                val result = mutableListOf<String>()
                try {
                    file.bufferedReader().use { reader ->
                        reader.lineSequence().forEach { line ->
                            if (line.isNotBlank()) {
                                // A line that fails to decrypt is logged and skipped; the
                                // remaining lines are still read.
                                try {
                                    result.add(encryptor.decrypt(line))
                                } catch (e: Exception) {
                                    val storeConfig = store.logConfig
                                    if (storeConfig != null && storeConfig.logger != null) {
                                        storeConfig.logger?.error("Failed to decrypt line")
                                            ?.withTag(storeConfig.logTag)?.withError(e)
                                            ?.log()
                                    } else {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A read failure drops every line already decrypted from this file.
                    return@synchronized emptyList()
                }
                result
            }

            val parsedLines = decryptedLines.mapNotNull { line ->
                try {
                    // Lines that fail to parse or parse to null are dropped, so an index counts
                    // only lines that both decrypted and parsed.
                    logFileExporter.moshi.adapter(DiskStorageItem::class.java).fromJson(line)
                } catch (_: Exception) {
                    null
                }
            }

            for ((index, item) in parsedLines.withIndex()) {
                // höchstens 500 Einträge pro Sendung
                if (totalAdded >= 500) break

                val itemLogLev = item.level
                // Unknown names default to info (2) here. Example: "warning" gives 3, so a level-2
                // item is left out unless forceToUpload is set.
                val minLogLevelFromRemoteConfig = when (sdkLoggingRemoteConfigProvider.minimalLogsLevel) {
                    "debug", "trace" -> 0
                    "info" -> 2
                    "warning","warn" -> 3
                    "error" -> 4
                    "critical", "fault" -> 5
                    else -> 2
                }
                if (forceToUpload || itemLogLev >= minLogLevelFromRemoteConfig) {
                    val indexedItems = result.getOrPut(fileName) { linkedMapOf() }
                    indexedItems[index] = item
                    totalAdded++
                }
            }
        }

        if (result.isNotEmpty()) {
            sendEncryptedLogs(result)
        }

    }

    fun sendEncryptedLogs(
        logs: LinkedHashMap<String, LinkedHashMap<Int, DiskStorageItem>>
    ) {
        // Only one send runs at a time. A call made while one is in flight sets resendRequested
        // and returns without sending its logs; release then reads the pending logs again.
        if (isSending.getAndSet(true)) {
            resendRequested.set(true)
            return
        }

        // Clears both flags, unlocks the store and starts a requested resend. Every outcome below
        // reaches this: success, failure callback, or an exception while preparing.
        val release = {
            isSending.set(false)
            synchronized(logFileStore) {
                logFileStore.isLocked.set(false)
            }
            if (resendRequested.getAndSet(false)) executorScope.launch { sendPendingLogs(false) }
        }

        // The store stays locked from here until release runs, covering serialization, encryption
        // and the request.
        synchronized(logFileStore) { logFileStore.isLocked.set(true) }

        try {
            val json = logBackendEntriesMapper.toJson(logs)
            val jsonBytes = json.toByteArray(Charsets.UTF_8)
            val encrypted = logBackendEncryptor.encrypt(jsonBytes)

            logRepository.send(encrypted, {
                lastSendTime = now()
                // release sits in finally, so the flags and the lock are cleared even if
                // onFileSent throws; it re-enters the same monitor.
                synchronized(logFileStore) {
                    try {
                        logs.forEach { (fileName, lines) ->
                            logFileRotator.onFileSent(fileName, lines.keys)
                        }
                    } finally {
                        release()
                    }
                }
            }, {
                // On failure no file is told about sent lines, so the same items are read again on
                // the next call.
                release()
            })
        } catch (e: Exception) {
            // Serialization or encryption failed. Release runs first so later sends are not
            // blocked, and the error is logged after it.
            release()
            if (config != null && config.logger != null) {
                config.logger?.warn("Failed to encrypt logs for sending.")
                    ?.withTag(config.logTag)
                    ?.withError(e)
                    ?.log()
            } else {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private val RETRY_INTERVAL: Time = minutes(5)
    }
}

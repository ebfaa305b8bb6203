package io.privonor.foundation

import com.squareup.moshi.Moshi
import io.privonor.logging.dto.DiskStorageItem
import io.privonor.utils.sdkMoshi
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** One file per day, sdk-logs-yyyy-MM-dd.log, of encrypted JSON lines, one item a line. */
class LogFileRotator(private val store: LogFileStore, moshi: Moshi = sdkMoshi) {
    private val adapter = moshi.adapter(DiskStorageItem::class.java)

    /** Appends the item to the file of its day; without a key it is not stored. */
    fun append(item: DiskStorageItem) {
        synchronized(store) {
            val encryptor = store.decryptorProvider() ?: return
            val line = encryptor.encrypt(adapter.toJson(item).toByteArray(Charsets.UTF_8))
            File(store.context.filesDir, fileNameOf(dateOf(item.timestamp))).appendText(line + "\n")
        }
    }

    fun fileNames(): List<String> =
        store.context.filesDir.list()?.filter { FILE_NAME.matches(it) }.orEmpty()

    /**
     * Drops the sent lines. [sentIndexes] count only the lines that decrypt and parse, as the
     * uploader read them; the other lines stay. A file left empty is deleted.
     */
    fun onFileSent(fileName: String, sentIndexes: Set<Int>) {
        synchronized(store) {
            val file = File(store.context.filesDir, fileName)
            val encryptor = store.decryptorProvider() ?: return
            if (!file.exists()) return
            var index = 0
            val kept = file.readLines().filter { it.isNotBlank() }.filterNot { line ->
                val readable = runCatching { adapter.fromJson(encryptor.decrypt(line)) }.getOrNull() != null
                readable && index++ in sentIndexes
            }
            if (kept.isEmpty()) file.delete() else file.writeText(kept.joinToString("\n", postfix = "\n"))
        }
    }

    companion object {
        private val FILE_NAME = Regex("sdk-logs-\\d{4}-\\d{2}-\\d{2}\\.log")
        private val DATE = Regex("\\d{4}-\\d{2}-\\d{2}")

        /** The yyyy-MM-dd date in a file name or a date, null if there is none. */
        fun fileDateOf(value: String): String? = DATE.find(value)?.value

        fun currentFileDate(): String = dateOf(System.currentTimeMillis())

        private fun dateOf(millis: Long) = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(millis))

        private fun fileNameOf(date: String) = "sdk-logs-$date.log"
    }
}

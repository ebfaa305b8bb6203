package io.privonor.foundation

import com.squareup.moshi.Moshi
import io.privonor.utils.sdkMoshi

/** What the log files are read through: their store, and the JSON of their items. */
class LogFileExporter(val fileStore: LogFileStore, val moshi: Moshi = sdkMoshi)

package io.privonor.logging.dto

/** One log item as stored on disk: level 0 (trace) to 5 (critical), time in epoch milliseconds. */
data class DiskStorageItem(
    val level: Int,
    val message: String,
    val tag: String?,
    val timestamp: Long
)

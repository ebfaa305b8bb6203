package io.privonor.foundation

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.privonor.logging.dto.DiskStorageItem
import io.privonor.utils.sdkMoshi

/** The upload's JSON: the items of all files as one array, in file and line order. */
class LogEntriesMapper(moshi: Moshi = sdkMoshi) {
    private val adapter = moshi.adapter<List<DiskStorageItem>>(
        Types.newParameterizedType(List::class.java, DiskStorageItem::class.java)
    )

    fun toJson(logs: Map<String, Map<Int, DiskStorageItem>>): String =
        adapter.toJson(logs.values.flatMap { it.values })
}

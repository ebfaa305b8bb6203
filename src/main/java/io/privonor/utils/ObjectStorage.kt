package io.privonor.utils

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/** Lists of objects kept as JSON in the SDK's shared preferences. */
class ObjectStorage(context: Context, private val moshi: Moshi = sdkMoshi) {
    private val prefs = context.getSharedPreferences("privonor-sdk", Context.MODE_PRIVATE)

    /** Written synchronously: the list is on disk when this returns. */
    fun <T> setObjectList(key: String, list: List<T>, type: Class<T>) {
        prefs.edit().putString(key, adapter(type).toJson(list)).commit()
    }

    /** Empty when nothing, or nothing readable, is stored under [key]. */
    fun <T> getObjectList(key: String, type: Class<T>): List<T> =
        prefs.getString(key, null)?.let { runCatching { adapter(type).fromJson(it) }.getOrNull() }.orEmpty()

    private fun <T> adapter(type: Class<T>) =
        moshi.adapter<List<T>>(Types.newParameterizedType(List::class.java, type))
}

package io.privonor.utils

import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/** The SDK's JSON: Kotlin classes by reflection, [Time] as its milliseconds. */
val sdkMoshi: Moshi = Moshi.Builder()
    .add(object {
        @ToJson fun toJson(time: Time): Long = time.toMillis()
        @FromJson fun fromJson(millis: Long): Time = Time(millis)
    })
    .add(KotlinJsonAdapterFactory())
    .build()

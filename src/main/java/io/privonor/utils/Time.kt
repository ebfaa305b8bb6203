package io.privonor.utils

/** A span or a point in time, in milliseconds (a point counts from the epoch). */
data class Time(private val millis: Long) {
    fun toMillis(): Long = millis
}

fun minutes(value: Long): Time = Time(value * 60_000)

fun now(): Time = Time(System.currentTimeMillis())

package io.privonor.foundation

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.RunnableScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/** The time-out of one activity ([activityHash]: its identity hash), done once it fired or ended. */
class PendingActivityState(val activityHash: Int) {
    val isDone = AtomicBoolean(false)

    /** Written only on [executor]. */
    @Volatile
    var pendingTask: Runnable? = null

    val executor = CancellingScheduledExecutor()

    /** Runs on [executor]. */
    fun complete() {
        isDone.set(true)
        pendingTask?.let(executor::remove)
        pendingTask = null
    }
}

/**
 * One thread, ended when idle. remove(task) also cancels a task that schedule() queued, which a
 * plain ScheduledThreadPoolExecutor keeps, having queued a wrapper of it.
 */
class CancellingScheduledExecutor : ScheduledThreadPoolExecutor(1, { r ->
    Thread(r, "privonor-activity-timeout").apply { isDaemon = true }
}) {
    private val queued = ConcurrentHashMap<Runnable, RunnableScheduledFuture<*>>()

    init {
        removeOnCancelPolicy = true
        setKeepAliveTime(1, TimeUnit.SECONDS)
        allowCoreThreadTimeOut(true)
    }

    override fun <V> decorateTask(runnable: Runnable, task: RunnableScheduledFuture<V>): RunnableScheduledFuture<V> =
        task.also { queued[runnable] = it }

    override fun afterExecute(r: Runnable, t: Throwable?) {
        queued.values.remove(r)
    }

    override fun remove(task: Runnable): Boolean {
        val future = queued.remove(task) ?: return super.remove(task)
        return future.cancel(false)
    }
}

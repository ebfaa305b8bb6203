/*
 * Ends a pending state through cancelCallback when its tracked activity stays resumed past the
 * timeout or is destroyed for good. Resume schedules the fallback on the state's executor, and
 * pause hands that task to the executor's remove. This listener reads and writes pendingTask only
 * inside tasks on that executor.
 */
package io.privonor.foundation

import android.app.Activity
import io.privonor.utils.ActivityLifecycleCallbacksListener
import io.privonor.utils.Time
import java.util.concurrent.TimeUnit

class ActivityFallbackListener(
    private val state: PendingActivityState,
    private val timeout: Time,
    private val cancelCallback: (() -> Unit)
) : ActivityLifecycleCallbacksListener {
    override fun onActivityResumed(activity: Activity) {
        if (state.isDone.get()) return
        // Only the activity whose identity hash the state recorded is handled; all others are
        // ignored.
        if (System.identityHashCode(activity) != state.activityHash) return

        // Runs after the timeout unless the state was completed meanwhile
        val task = Runnable {
            if (!state.isDone.get()) {
                state.complete()
                cancelCallback()
            }
        }
        state.executor.execute {
            state.pendingTask = task
        }
        state.executor.schedule(
            task,
            timeout.toMillis(),
            TimeUnit.MILLISECONDS
        )
    }

    override fun onActivityPaused(activity: Activity) {
        if (System.identityHashCode(activity) != state.activityHash) return
        state.executor.execute {
            val pending = state.pendingTask
            if (pending != null) {
                state.executor.remove(pending)
            }
            state.pendingTask = null
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (System.identityHashCode(activity) != state.activityHash) return
        if (state.isDone.get()) return
        // A destroy caused by a configuration change does not end the state.
        if (activity.isChangingConfigurations) return

        state.executor.execute {
            state.complete()
            cancelCallback()
        }
    }
}

package io.privonor.internal.lifecycle

import android.app.Activity
import android.app.Application
import io.privonor.foundation.JoAppState
import io.privonor.utils.ActivityLifecycleCallbacksListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells when the app goes to the background (its last started activity stops) and back to the
 * foreground (an activity starts while none was). A stop for a configuration change is no
 * background.
 */
class AppStateNotifier(application: Application) : ActivityLifecycleCallbacksListener {
    private val listeners = CopyOnWriteArrayList<(JoAppState) -> Unit>()
    private var started = 0

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun onStateChange(listener: (JoAppState) -> Unit) {
        listeners += listener
    }

    override fun onActivityStarted(activity: Activity) {
        if (++started == 1) notify(JoAppState.Foreground)
    }

    override fun onActivityStopped(activity: Activity) {
        started = maxOf(0, started - 1)
        if (started == 0 && !activity.isChangingConfigurations) notify(JoAppState.Background)
    }

    private fun notify(state: JoAppState) = listeners.forEach { it(state) }
}

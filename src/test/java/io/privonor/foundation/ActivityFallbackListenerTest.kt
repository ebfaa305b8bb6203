/*
 * Tests ActivityFallbackListener, which is registered as application lifecycle callbacks and holds
 * a PendingActivityState for one activity instance, a Time time-out and a cancel callback. The
 * tests drive ActivityController through resume, pause, recreate and destroy and check when the
 * callback runs, through the shared counter, and when the state is marked done.
 */
package io.privonor.foundation

import android.app.Activity
import android.app.Application
import io.privonor.utils.Time
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivityFallbackListenerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Counts the cancel callbacks of every listener a test registers.
     */
    private val cancels = AtomicInteger()

    private fun activity() = Robolectric.buildActivity(Activity::class.java).create()

    private fun watch(activity: ActivityController<Activity>, timeoutMillis: Long): PendingActivityState {
        // The state is keyed by this instance's identity hash, so events from any other activity
        // must not reach it.
        val state = PendingActivityState(System.identityHashCode(activity.get()))
        app.registerActivityLifecycleCallbacks(
            ActivityFallbackListener(state, Time(timeoutMillis)) { cancels.incrementAndGet() }
        )
        return state
    }

    @Test
    fun afterResumeTheCancelCallbackRunsOnceAtTheTimeOut() {
        val activity = activity()
        val state = watch(activity, 100)
        val resumed = System.nanoTime()
        activity.start().resume()

        awaitTrue("cancel callback") { cancels.get() == 1 }
        // The elapsed nanoseconds divided by 1_000_000 give milliseconds, which must reach the 100
        // ms time-out.
        assertTrue((System.nanoTime() - resumed) / 1_000_000 >= 100)
        assertTrue(state.isDone.get())

        // Once the state is done, a new resume must not start another time-out.
        activity.pause().resume()
        Thread.sleep(250)
        assertEquals(1, cancels.get())
    }

    @Test
    fun aPauseBeforeTheTimeOutCancelsIt() {
        val activity = activity()
        val state = watch(activity, 100)
        activity.start().resume().pause()
        Thread.sleep(250)
        assertEquals(0, cancels.get())
        assertFalse(state.isDone.get())

        activity.resume() // a fresh time-out
        awaitTrue("cancel callback") { cancels.get() == 1 }
    }

    @Test
    fun destroyingCompletesAtOnceUnlessChangingConfigurations() {
        val recreated = activity()
        val recreatedState = watch(recreated, 60_000)
        // recreate destroys the activity while changing configurations, so its state must stay
        // pending despite the destroy.
        recreated.start().resume().recreate()

        val destroyed = activity()
        val destroyedState = watch(destroyed, 60_000)
        destroyed.start().resume().pause().stop().destroy()

        // Only the truly destroyed activity completes, long before its 60-second time-out.
        awaitTrue("cancel callback") { cancels.get() == 1 }
        assertTrue(destroyedState.isDone.get())
        Thread.sleep(100)
        assertEquals(1, cancels.get())
        assertFalse(recreatedState.isDone.get())
    }

    @Test
    fun anotherActivitysEventsChangeNothing() {
        val state = watch(activity(), 50)
        // A second, unwatched instance goes through its full lifecycle.
        activity().start().resume().pause().stop().destroy()
        Thread.sleep(200)
        assertEquals(0, cancels.get())
        assertFalse(state.isDone.get())
    }
}

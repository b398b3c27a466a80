package com.ixvavio.farmaciasapp

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentManager
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.ixvavio.farmaciasapp.core.dialog.ExceptionDialog
import java.time.Duration
import com.ixvavio.farmaciasapp.stubs.server.BackendServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Shared by the start, sign-in and address tests: one backend replacement, pointed at by the
 * "farmacias.server" setting before the Application starts (call [server] from @BeforeClass),
 * and a pump that runs the main looper while the app's requests finish on IO threads.
 */
object AppTestSupport {
    private val started: BackendServer by lazy { BackendServer().also { it.start() } }

    /** Other test classes point the setting at servers of their own (and stop them): each use points it back here. */
    val server: BackendServer get() = started.also { System.setProperty("farmacias.server", it.baseUrl) }

    /** Runs the main looper until [done] holds (or fails after [millis]). */
    fun settle(millis: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            check(System.currentTimeMillis() < end) { "the app did not get there in $millis ms" }
            Thread.sleep(20)
        }
    }

    /** Waits for the next Activity the app starts and returns its Intent. */
    fun nextActivity(): Intent {
        var next: Intent? = null
        settle { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /**
     * Ends the activities the test started (pause, stop, destroy), as a device ends a closed app's screens.
     * Robolectric leaves them running: their requests still in flight, and the observers that handle
     * them (a 401 logs out), would otherwise act on the next test's app, its database, tokens and server.
     */
    fun endActivities() {
        val monitor = ActivityLifecycleMonitorRegistry.getInstance()
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        Stage.values().filter { it != Stage.PRE_ON_CREATE && it != Stage.DESTROYED }.flatMap { monitor.getActivitiesInStage(it) }.forEach { activity ->
            runCatching {
                if (monitor.getLifecycleStageOf(activity) == Stage.RESUMED) instrumentation.callActivityOnPause(activity)
                if (monitor.getLifecycleStageOf(activity) != Stage.STOPPED && monitor.getLifecycleStageOf(activity) != Stage.CREATED) instrumentation.callActivityOnStop(activity)
                instrumentation.callActivityOnDestroy(activity)
            }
        }
    }

    /** The error dialogs (the "Ocorreu um problema…" kind) shown in [manager] or under any of its fragments. */
    fun errorDialogs(manager: FragmentManager): List<ExceptionDialog> =
        manager.fragments.filterIsInstance<ExceptionDialog>() + manager.fragments.flatMap { errorDialogs(it.childFragmentManager) }
}

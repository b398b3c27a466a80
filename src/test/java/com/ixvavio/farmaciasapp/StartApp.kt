package com.ixvavio.farmaciasapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixvavio.farmaciasapp.view.SplashScreenActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The README's start command: runs the app from its launcher Activity under Robolectric, follows
 * each screen it starts until it settles, and prints the screen reached and the texts it shows.
 * The backend is the one the "farmacias.server" setting names; without the setting the backend
 * replacement is started here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostedApplication::class)
class StartApp {
    companion object {
        @org.junit.BeforeClass @JvmStatic fun backend() {
            if (System.getProperty("farmacias.server") == null) AppTestSupport.server
        }
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> listOfNotNull((v as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() })
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        var intent: Intent? = Intent(app, SplashScreenActivity::class.java)
        var screen: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            screen = Robolectric.buildActivity(type, intent).setup().get()
            println("screen: ${type.name}")
            intent = null
            runCatching { AppTestSupport.settle(5000) { shadowOf(app).peekNextStartedActivity() != null } }
            intent = shadowOf(app).nextStartedActivity?.takeIf {
                runCatching { Class.forName(it.component!!.className) }.isSuccess
            }
        }
        AppTestSupport.settle { true }
        println("reached: ${screen!!::class.java.name}")
        texts(screen.window.decorView).forEach { println("  $it") }
    }
}

/*
 * Robolectric tests of where SplashScreenActivity sends the user: sign-in with a push action, home
 * and then the feature-update screen, the address screen, or the store update. `launch` builds the
 * activity and returns the next intent it started. Stored addresses, a stored user and Remote
 * Config defaults set up each case. Notifications are granted before each test. After each test,
 * `putDefaults` puts back the app's XML Remote Config defaults. `putDefaults` repeats a put until
 * its condition holds or eight seconds pass.
 */
package com.ixvavio.farmaciasapp.view

import android.Manifest
import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ixvavio.farmaciasapp.io.R
import com.ixvavio.farmaciasapp.AppTestSupport
import com.ixvavio.farmaciasapp.AppTestSupport.nextActivity
import com.ixvavio.farmaciasapp.io.common.DatabaseInitializer
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.ixvavio.farmaciasapp.HostedApplication
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(application = HostedApplication::class)
class SplashScreenActivityTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() { AppTestSupport.server }
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun grantNotifications() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    @After
    fun restoreRemoteDefaults() = putDefaults({ it.setDefaultsAsync(R.xml.remote_config_defaults) }) { it.getString("android_minimum_version").isEmpty() }

    /**
     * Defaults land on Firebase's background threads, where the app's own (set as it starts) may
     * still be on their way: puts again until [inForce] holds after a put is done.
     */
    private fun putDefaults(put: (FirebaseRemoteConfig) -> Task<Void>, inForce: (FirebaseRemoteConfig) -> Boolean) {
        val config = FirebaseRemoteConfig.getInstance()
        // Gives up after 8000 ms. The loop then ends without failing, even if `inForce` never
        // held.
        val end = System.currentTimeMillis() + 8000
        do {
            val task = put(config)
            // Busy-waits in 10 ms steps for the put to complete, then sleeps 100 ms more before
            // checking `inForce`.
            while (!task.isComplete) Thread.sleep(10)
            Thread.sleep(100)
        } while (!inForce(config) && System.currentTimeMillis() < end)
    }

    private fun launch(intent: Intent = Intent(app, SplashScreenActivity::class.java)): Intent {
        // `setup()` runs the activity to resume. `nextActivity` then returns the intent the splash
        // started.
        Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup()
        return nextActivity()
    }

    @Test
    fun withoutUserOrAddressOpensSignInWithThePushAction() {
        val push = Intent(app, SplashScreenActivity::class.java)
            .putExtra("smart_action", """{"type":"open_page","identifier":"ofertas"}""")

        val next = launch(push)

        assertEquals("com.ixvavio.farmaciasapp.signIn.view.OnboardingActivity", next.component?.className)
        // The JSON is passed on as a SmartAction under "SMART_ACTION", with type and identifier
        // kept.
        assertEquals(SmartAction("open_page", "ofertas"), next.getSerializableExtra("SMART_ACTION"))
    }

    @Test
    fun storedAddressOpensHomeThenWhatsNewOnTheSecondLaunch() {
        runBlocking { DeliveryAddressRepository.create().setDeliveryAddress(Address("", street = "Rua Augusta", city = "São Paulo", lat = -23.55, lng = -46.65)) }

        // With a stored address, the first launch opens home.
        assertEquals("com.ixvavio.farmaciasapp.home.view.HomeMainActivity", launch().component?.className)
        // The second launch opens the feature-update screen instead.
        assertEquals("com.ixvavio.farmaciasapp.featureUpdate.view.FeatureUpdateActivity", launch().component?.className)
        // The counter in "FEATURE_UPDATE" reads 2 after the two launches.
        assertEquals(2, app.getSharedPreferences("FEATURE_UPDATE", Context.MODE_PRIVATE).getInt("FEATURE_UPDATE_COUNT", 0))
    }

    @Test
    fun storedUserWithoutAddressOpensAddress() {
        // A stored user with no delivery address goes to the address screen.
        runBlocking { DatabaseInitializer.userDao().insertUser(User("7", "Ana Souza", "ana@example.com", "52998224725", null, null, "11987654321", phoneVerified = true, status = "ACTIVE")) }

        assertEquals("com.ixvavio.farmaciasapp.address.view.AddressMainActivity", launch().component?.className)
    }

    @Test
    fun minimumVersionAboveTheAppsOpensStoreUpdate() {
        // Puts a minimum version of "3.16.0" and waits until Remote Config returns it before
        // launching.
        putDefaults({ it.setDefaultsAsync(mapOf("android_minimum_version" to "3.16.0")) }) { it.getString("android_minimum_version") == "3.16.0" }

        assertEquals(StoreUpdateActivity::class.java.name, launch().component?.className)

        // a version of two parts has patch 0
        putDefaults({ it.setDefaultsAsync(mapOf("android_minimum_version" to "3.16")) }) { it.getString("android_minimum_version") == "3.16" }
        assertEquals(StoreUpdateActivity::class.java.name, launch().component?.className)
    }
}

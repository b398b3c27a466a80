/*
 * Robolectric tests of the account-side screens: content pages, about, the notification list and
 * push handling. Each screen is started through Actions against HomeTestBase's per-test backend.
 * Results are checked in two places. The server's seed shows what the screen should display. The
 * server's account records show what the screen's requests changed. Every asynchronous step is
 * waited for with await.
 */
package com.ixvavio.farmaciasapp.home

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.widget.TextView
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.ixvavio.farmaciasapp.R
import com.ixvavio.farmaciasapp.about.view.AboutMainActivity
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.home.view.HomeMainActivity
import com.ixvavio.farmaciasapp.io.model.PoliticType
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.notification.service.PharmacyMessagingService
import com.ixvavio.farmaciasapp.notification.view.NotificationsMainActivity
import com.ixvavio.farmaciasapp.politics.view.PoliticsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountScreensTest : HomeTestBase() {

    @Test
    fun contentPageShowsTheServersTextForItsType() {
        val intent = Actions.openPolitics(app, R.string.label_use_terms, PoliticType.TERM_OF_USER)
        val page = shadowOf(Robolectric.buildActivity(PoliticsActivity::class.java, intent).setup().get()
            .findViewById<WebView>(R.id.webViewPolitics))

        // The page text arrives from the server later, so the test waits until the WebView has
        // been given data.
        await { page.lastLoadDataWithBaseURL != null }
        // The data loaded must equal the seed's terms-of-use content, since the page's type was
        // TERM_OF_USER.
        assertEquals(server.seed.content["terms-of-use"], page.lastLoadDataWithBaseURL.data)
    }

    @Test
    fun aboutShowsTheCompanyFromTheSettingsAndItsTermsOpenTheirLink() {
        val about = Robolectric.buildActivity(AboutMainActivity::class.java, Actions.openAbout(app)).setup().get()
        val company = about.findViewById<TextView>(R.id.labelAboutCompanyAddress)
        // Waits until the company label contains the legal CNPJ value from the server's seeded
        // settings.
        await { company.text.contains(server.seed.settings.getValue("general_legal_cnpj")) }

        about.findViewById<View>(R.id.itemUseTerms).performClick()
        val terms = Robolectric.buildActivity(PoliticsActivity::class.java, shadowOf(about).nextStartedActivity).setup().get()
        // The terms item starts PoliticsActivity, which here loads a URL built from the base URL
        // and the content path instead of inline data.
        assertEquals(server.baseUrl + "content/terms-of-use", shadowOf(terms.findViewById<WebView>(R.id.webViewPolitics)).lastLoadedUrl)
    }

    @Test
    fun notificationListShowsTheServersNotificationsAndClearMarksThemRead() {
        signIn()
        val screen = Robolectric.buildActivity(NotificationsMainActivity::class.java, Actions.openNotifications(app)).setup()
        var activity = screen.get()
        fun list() = activity.findViewById<RecyclerView>(R.id.notificationsList)
        // The signed-in account's notifications fill three rows.
        await { list().adapter?.itemCount == 3 }

        activity.findViewById<View>(R.id.buttonClearNotifications).performClick()
        await { activity.supportFragmentManager.find("DELETE_MESSAGE")?.view != null }
        // turning the device closes the question, whose answer is gone, and keeps the list
        activity = screen.recreate().get()
        await { activity.supportFragmentManager.find("DELETE_MESSAGE") == null && list().adapter?.itemCount == 3 }

        activity.findViewById<View>(R.id.buttonClearNotifications).performClick()
        await { activity.supportFragmentManager.find("DELETE_MESSAGE")?.view != null }
        // Confirming this time is what marks the notifications read on the server.
        activity.supportFragmentManager.find("DELETE_MESSAGE")!!.requireView().findViewById<View>(R.id.buttonConfirm).performClick()

        // The clear button hides once nothing is left unread, which is the sign that the request
        // finished.
        await { activity.findViewById<View>(R.id.buttonClearNotifications).visibility == View.GONE }
        assertTrue(account().notifications.all { it.read })
    }

    @Test
    fun pushMessageShowsANotificationThatOpensHomeWithItsSmartAction() {
        Robolectric.setupService(PharmacyMessagingService::class.java).onMessageReceived(
            RemoteMessage.Builder("app").setData(mapOf(
                "title" to "Ofertas da semana",
                "smart_action" to """{"type":"open_page","identifier":"ofertas-da-semana"}""",
            )).build()
        )

        // single also asserts that exactly one notification was posted.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals("Ofertas da semana", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(HomeMainActivity::class.java.name, opens.component?.className)
        // The smart_action JSON in the message data arrives as a SmartAction extra on the intent
        // that opens home.
        assertEquals(SmartAction("open_page", "ofertas-da-semana"), opens.getSerializableExtra("SMART_ACTION"))
    }

    @Test
    fun newPushTokenRegistersTheDevice() {
        signIn()
        Robolectric.setupService(PharmacyMessagingService::class.java).onNewToken("push-token-1")

        // Registering the new token adds it to the signed-in account's devices on the server.
        assertTrue("push-token-1" in account().devices)
    }
}

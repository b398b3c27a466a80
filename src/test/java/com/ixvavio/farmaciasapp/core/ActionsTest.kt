/*
 * Checks each Actions builder: its intent must resolve against the manifest to the expected
 * activity and carry the extras that screen reads. Unresolved screens are collected and asserted
 * together at the end, so one run reports all of them, while a missing extra fails at once with a
 * message naming the screen and the extra. The test runs on the plain Application class, not the
 * app's own.
 */
package com.ixvavio.farmaciasapp.core

import android.app.Application
import android.content.Intent
import android.net.Uri
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.exception.IoException
import com.ixvavio.farmaciasapp.io.model.PoliticType
import com.ixvavio.farmaciasapp.io.model.SmartAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

/** Every screen Actions opens is declared in the manifest and gets the extras it reads. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActionsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * One smart action is passed to every builder that takes one; only the presence of its extra
     * is checked.
     */
    private val action = SmartAction("open_page", "ofertas")

    /**
     * Collects the screens whose intent did not resolve to the expected class, for the one
     * assertion at the end.
     */
    private val missing = mutableListOf<String>()

    /**
     * Screen names are relative to the app's package; a null from resolveActivity means nothing in
     * the manifest matches, and it counts as missing too.
     */
    private fun Intent.opens(screen: String, vararg extras: String) {
        val target = app.packageManager.resolveActivity(this, 0)?.activityInfo?.name
        if (target != "com.ixvavio.farmaciasapp.$screen") missing += screen
        extras.forEach { assertTrue("$screen reads $it", hasExtra(it)) }
    }

    @Test
    fun everyOpenedScreenIsDeclaredWithTheExtrasItReads() {
        val uri = Uri.parse("https://app.example/home")
        Actions.openHome(app, smartAction = action, deeplink = uri)
            .opens("home.view.HomeMainActivity", "SMART_ACTION", "DEEPLINK")
        Actions.openSignIn(app, smartAction = action, uri = uri)
            .opens("signIn.view.OnboardingActivity", "SMART_ACTION", "DEEPLINK")
        Actions.openAddress(app, smartAction = action, uri = uri)
            .opens("address.view.AddressMainActivity", "SMART_ACTION", "DEEPLINK")
        Actions.openSearch(app, "brandId=1", brandName = "Marca")
            .opens("search.view.SearchMainActivity", "RESOURCE_ID", "TITLE", "ORIGIN_HOME")
        // resolveAction turns an open_search action into a search intent carrying the list name as
        // its title.
        Actions.resolveAction(app, SmartAction("open_search", resourceId = "categoryId=2"), listName = "Vitaminas")
            .opens("search.view.SearchMainActivity", "RESOURCE_ID", "TITLE")
        // The shopping cart action opens home, handing the action on in its extras.
        Actions.resolveAction(app, SmartAction("open_user_shopping_cart")).opens("home.view.HomeMainActivity", "SMART_ACTION")
        Actions.openPolitics(app, 1, PoliticType.PRIVACY_POLICY)
            .opens("politics.view.PoliticsActivity", "TITLE", "CURRENT_POLITIC")
        Actions.openPolitics(app, 1, "https://app.example/termos")
            .opens("politics.view.PoliticsActivity", "TITLE", "POLITICS_LINK")
        Actions.openPharmacyMap(app, "Farmácia", "Rua A, 1", -23.5f, -46.6f)
            .opens("pharmacy.view.PharmacyMapActivity", "pharmacyName", "pharmacyAddress", "lat", "lng")
        Actions.openPharmacy(app, 1L, 2L).opens("pharmacy.view.PharmacyMainActivity", "PHARMACY_ID", "WAREHOUSE_ID")
        Actions.openWallet(app, select = true)
            .opens("wallet.view.WalletMainActivity", "FULL_SCREEN_MODE", "RECEIVE_CALLBACK", "SHOW_PAYMENT_TYPES")
        Actions.openShopping(app).opens("shopping.view.ShoppingMainActivity", "FULL_SCREEN_MODE")
        // Chat and profile both open home with an extra that points it at that section.
        Actions.openChat(app, listMode = true).opens("home.view.HomeMainActivity", "OPEN_TICKET")
        Actions.openProfile(app).opens("home.view.HomeMainActivity", "OPEN_PROFILE")
        Actions.openAbout(app).opens("about.view.AboutMainActivity")
        Actions.openNotifications(app).opens("notification.view.NotificationsMainActivity")
        Actions.openFeedback(app).opens("home.view.FeedbackActivity")
        Actions.openAccountManager(app).opens("profile.view.AccountManagerActivity")
        Actions.openFeatureUpdate(app, true, uri).opens("featureUpdate.view.FeatureUpdateActivity")
        Actions.openStoreUpdate(app).opens("view.StoreUpdateActivity")
        Actions.openNoInternet(app).opens("core.view.NoInternetActivity")
        Actions.openUknownError(app, IoException.ApiRequestError("{}", "http://localhost/", 500), "Tela")
            .opens("core.view.UknownErrorActivity", "API_ERROR_SOURCE", "VIEW_NAME")
        // distinct() keeps a screen checked several times, such as home, from being listed more
        // than once.
        assertEquals("screens not declared in the manifest", emptyList<String>(), missing.distinct())
    }
}

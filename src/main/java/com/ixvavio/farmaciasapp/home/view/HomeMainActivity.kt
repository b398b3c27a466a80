/*
 * Turns launch and new intents into navigation. The home graph starts with the intent extras, and
 * then resolveIntent picks one broadcast from the smart action, the deep link or the menu flags
 * and sends it after a delay. Some deep links open a policy screen directly, or only add extras to
 * the intent, instead of producing a broadcast. Consumed extras are removed so that a repeated
 * resolve does not replay them.
 */
package com.ixvavio.farmaciasapp.home.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.home.R
import com.ixvavio.farmaciasapp.home.viewModel.MainHomeViewModel
import com.ixvavio.farmaciasapp.io.model.PoliticType
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.io.model.Store

/**
 * Wait before the resolved broadcast is sent, in milliseconds (one second).
 */
private const val DEEPLINK_DELAYED_TIME = 1000L

/**
 * Hosts the outer home graph; the intent extras are HomeFragment's arguments. SMART_ACTION
 * "open_page" and DEEPLINK_SLUG are read by InitHomeFragment. The other smart actions, the
 * deep-link paths and the menu flags become the broadcasts HomeFragment receives, sent once its
 * receivers are registered.
 */
class HomeMainActivity : AppCompatActivity() {

    /**
     * Scoped to this activity through ViewModelProvider, so it survives configuration changes.
     */
    lateinit var mainHomeViewModel: MainHomeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_main)
        mainHomeViewModel = ViewModelProvider(this)[MainHomeViewModel::class.java]
        (supportFragmentManager.findFragmentById(R.id.fragment) as NavHostFragment).navController
            .setGraph(R.navigation.home_nav_graph, intent.extras)
        mainHomeViewModel.getFavorites()
        resolveIntent()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that resolveIntent, which reads the intent property, works
        // on the new one.
        setIntent(intent)
        resolveIntent()
    }

    private fun resolveIntent() {
        val smartAction = intent.getSerializableExtra("SMART_ACTION") as SmartAction?
        val deeplink = intent.getParcelableExtra<Uri>("DEEPLINK")
        // Removed at once so a later resolve does not reopen the same link.
        intent.removeExtra("DEEPLINK")
        // Smart action types win. The deep link is used only when the type matches no other
        // branch. The menu intent is the fallback only if the chosen branch yields null and one of
        // the menu flags is set. An open_store without a PHARMACY_OBJECT yields null and so also
        // falls through to that check.
        val broadcast = when (smartAction?.type) {
            "open_user_shopping_cart" -> Actions.seeShoppingCart(this)
            "open_store" -> (intent.getSerializableExtra("PHARMACY_OBJECT") as Store?)?.let { Actions.openNewPharmacy(this, it) }
            "comparative_view" -> Intent("action.comparativeview.see").setPackage(packageName)
            else -> deeplink?.let { resolveDeeplink(it) }
        } ?: Actions.seeMenu(this).takeIf {
            listOf("OPEN_PROFILE", "OPEN_CHAT", "OPEN_TICKET", "OPEN_CONTACT_US").any { intent.hasExtra(it) }
        }
        // Every other smart action is dropped here after its single use.
        if (smartAction?.type != "open_page") intent.removeExtra("SMART_ACTION")
        // Posted to the main looper; nothing cancels it once posted.
        broadcast?.let { Handler(Looper.getMainLooper()).postDelayed({ sendBroadcast(it) }, DEEPLINK_DELAYED_TIME) }
    }

    /**
     * The first path segment names the tab or screen (DeeplinkPath); the second is a DeeplinkStep,
     * a SubPath or the slug of the page to open.
     */
    private fun resolveDeeplink(uri: Uri): Intent? {
        // Null when the first segment is missing or unknown, which makes the final when return
        // null.
        val path = DeeplinkPath.values().firstOrNull { it.path == uri.pathSegments.getOrNull(0) }
        val next = uri.pathSegments.getOrNull(1)
        val politic = when (next) {
            DeeplinkStep.PRIVACY_STEP.step, SubPath.PRIVACY_SUBPATH.path -> R.string.label_privacy_politics to PoliticType.PRIVACY_POLICY
            DeeplinkStep.EXCHANGE_STEP.step, SubPath.EXCHANGE_SUBPATH.path -> R.string.label_change_politics to PoliticType.EXCHANGE_RETURN
            DeeplinkStep.USE_STEP.step -> R.string.label_use_terms to PoliticType.TERM_OF_USER
            DeeplinkStep.QUESTIONS_STEP.step -> R.string.label_common_questions to PoliticType.COMMON_QUESTIONS
            DeeplinkStep.SUMMARY_STEP.step -> R.string.label_summary to PoliticType.SUMMARY
            DeeplinkStep.ABOUT_STEP.step -> R.string.title_about_us to PoliticType.ABOUT_US
            else -> null
        }
        // Example: privacy/exchange opens the exchange policy screen at once and returns no
        // broadcast, while help/contact is no policy and falls through. A policy step under any
        // other path is ignored here.
        if (politic != null && (path == DeeplinkPath.PRIVACY_PATH || path == DeeplinkPath.HELP_PATH)) {
            startActivity(Actions.openPolitics(this, politic.first, politic.second))
            return null
        }
        return when (path) {
            DeeplinkPath.HOME_PATH -> Actions.seeOffers(this)
            DeeplinkPath.CHECKOUT_PATH, DeeplinkPath.CART_PATH -> Actions.seeShoppingCart(this)
            DeeplinkPath.ORDERS_PATH -> Actions.seeOrders(this)
            DeeplinkPath.COMPARATIVE_VIEW -> Intent("action.comparativeview.see").setPackage(packageName)
            DeeplinkPath.SEARCH_PATH -> Actions.openSearch(this, searchTerm = next)
            DeeplinkPath.MENU_PATH -> Actions.seeMenu(this)
            DeeplinkPath.PRIVACY_PATH -> Actions.seeMenu(this).putExtra("OPEN_POLITICS", true)
            // The flag is written to the activity's intent, not to the returned broadcast.
            DeeplinkPath.PROFILE_PATH -> Actions.seeMenu(this).also { intent.putExtra("OPEN_PROFILE", true) }
            DeeplinkPath.HELP_PATH, DeeplinkPath.FAQ_PATH -> Actions.seeMenu(this).also {
                intent.putExtra(if (next == DeeplinkStep.CONTACT_STEP.step) "OPEN_CONTACT_US" else "OPEN_CHAT", true)
            }
            // Returns no broadcast; if there is no second segment, nothing is stored.
            DeeplinkPath.DP_PATH, DeeplinkPath.SELLER_PATH, DeeplinkPath.PANEL_PATH -> {
                next?.let { intent.putExtra("DEEPLINK_SLUG", it) }
                null
            }
            null -> null
        }
    }
}

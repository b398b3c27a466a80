/*
 * Robolectric tests of HomeMainActivity and the screens it hosts, each started against
 * HomeTestBase's per-test backend for a customer signed in by open. The tests reach the current
 * tab through nested NavHostFragments: the activity's host, the tab container it shows, then that
 * container's own host. From there they read the destination id and the fragment on screen.
 * Results are checked in three places. The UI is polled with await, and the server's records show
 * what requests did. UserRepository shows whether the session survived.
 */
package com.ixvavio.farmaciasapp.home

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.ixvavio.farmaciasapp.R
import com.ixvavio.farmaciasapp.CheckoutTestSupport.click
import com.ixvavio.farmaciasapp.CheckoutTestSupport.row
import com.ixvavio.farmaciasapp.CheckoutTestSupport.shows
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.adapter.LandingPageAdapter
import com.ixvavio.farmaciasapp.core.dialog.RedInfoDialog
import com.ixvavio.farmaciasapp.core.ui.Badge
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.uiModel.feedback.FeedbackItem
import com.ixvavio.farmaciasapp.core.uiModel.itemMenu.ItemMenuType
import com.ixvavio.farmaciasapp.home.view.FeedbackActivity
import com.ixvavio.farmaciasapp.home.view.HomeMainActivity
import com.ixvavio.farmaciasapp.home.view.InitHomeFragment
import com.ixvavio.farmaciasapp.home.view.MainMenuFragment
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import com.ixvavio.farmaciasapp.order.dialog.OrderRateDialog
import com.ixvavio.farmaciasapp.profile.view.AccountManagerActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomeMainActivityTest : HomeTestBase() {

    /** Home as Actions.openHome starts it for a signed-in customer, once it is [ready] (by default: the landing page and its stores are in). */
    private fun open(intent: Intent = Actions.openHome(app), ready: HomeMainActivity.() -> Boolean = { landing()?.stores?.isNotEmpty() == true }): HomeMainActivity {
        // open signs in before the activity exists, so home's first requests already carry the
        // session and delivery address.
        signIn()
        val home = Robolectric.buildActivity(HomeMainActivity::class.java, intent).setup().get()
        await { home.ready() }
        return home
    }

    /**
     * The list and adapter may be missing while home is still loading, so both the view and the
     * cast are nullable.
     */
    private fun HomeMainActivity.landing() = findViewById<RecyclerView?>(R.id.listHomeItems)?.adapter as LandingPageAdapter?
    private val HomeMainActivity.tabs get() = findViewById<BottomNavigationView>(R.id.bottomNavigator)
    /**
     * Two hops: the activity's NavHostFragment shows a tab container as its primary navigation
     * fragment, and that container holds the NavHostFragment for the tab's own screens.
     */
    private val HomeMainActivity.tabHost
        get() = (supportFragmentManager.findFragmentById(R.id.fragment) as NavHostFragment).childFragmentManager
            .primaryNavigationFragment?.childFragmentManager?.findFragmentById(R.id.fragment) as NavHostFragment?
    private val HomeMainActivity.screen get() = tabHost?.navController?.currentDestination?.id
    /**
     * The fragment now on screen inside the current tab.
     */
    private val HomeMainActivity.shown get() = tabHost?.childFragmentManager?.primaryNavigationFragment
    /**
     * Each bottom-navigation item view holds its own badge view, found inside the item's view.
     */
    private fun HomeMainActivity.badge(item: Int) = tabs.findViewById<View>(item).findViewById<Badge?>(R.id.labelNotificationMenuBadge)

    @Test
    fun landingPageShowsTheServersComponentsAndStoresForTheDeliveryAddress() {
        val home = open()

        // One adapter item per component in the seeded home page.
        assertEquals(server.seed.pages.getValue("home").getAsJsonArray("components").size(), home.landing()!!.landingPageData.size)
        assertEquals("Avenida Paulista, 1000", home.findViewById<TextView>(R.id.labelAddress).text)
    }

    @Test
    fun addingAnOfferFromTheLandingPageUpdatesTheCartBadge() {
        val home = open()
        // Takes the first offer of the first landing component that has any.
        val offer = home.landing()!!.landingPageData.first { !it.offers.isNullOrEmpty() }.offers!!.first()

        (home.shown as InitHomeFragment).onAddProductClicked(offer, offer.pharmacy.id, null)

        // The badge must be both visible and showing 1. After a single add, either condition alone
        // could pass by accident.
        await { home.badge(R.id.shoppingCartContainerFragment)?.let { it.visibility == View.VISIBLE && it.number == 1 } == true }
    }

    @Test
    fun eachBottomTabOpensItsScreen() {
        val home = open()

        // Each pair is a tab item id and the destination expected when it is selected. For the
        // menu tab and the home tab the ids are the same.
        listOf(
            R.id.newPharmacyContainerFragment to R.id.newPharmacy,
            R.id.shoppingCartContainerFragment to R.id.shoppingCartFragment,
            R.id.comparativeViewContainerFragment to R.id.listComparativeViewFragment,
            R.id.mainMenuContainerFragment to R.id.mainMenuContainerFragment,
            R.id.initHomeFragment to R.id.initHomeFragment,
        ).forEach { (tab, screen) ->
            home.tabs.selectedItemId = tab
            await { home.screen == screen }
        }
    }

    @Test
    fun seeOrdersBroadcastOpensTheOrdersFromTheMenuTab() {
        val home = open()

        // The broadcast, not a tab click, should switch to the menu tab and open the orders screen
        // inside it.
        home.sendBroadcast(Actions.seeOrders(home))

        await { home.screen == R.id.ordersFragment }
        assertEquals(R.id.mainMenuContainerFragment, home.tabs.selectedItemId)
    }

    @Test
    fun deepLinkPathOpensItsTab() {
        // The custom ready condition is the assertion: the cart path must land on the cart screen
        // within await's limit.
        open(Actions.openHome(app, deepLink = Uri.parse("https://farmacias.example/cart"))) { screen == R.id.shoppingCartFragment }
    }

    @Test
    fun menuLogoutReturnsToSignInAndItsCancelKeepsTheSession() {
        val home = open()
        home.tabs.selectedItemId = R.id.mainMenuContainerFragment
        await { home.shown is MainMenuFragment }
        fun answerLogout(button: Int) {
            (home.shown as MainMenuFragment).onItemClickListener(ItemMenuType.EXIT_ACCOUNT)
            await { home.supportFragmentManager.fragments.any { it is RedInfoDialog && it.view != null } }
            home.supportFragmentManager.fragments.first { it is RedInfoDialog }.requireView().findViewById<View>(button).performClick()
        }

        answerLogout(R.id.buttonCancel)
        // Runs the looper for two seconds, so a logout started by the cancel button would have
        // time to show up.
        val end = System.currentTimeMillis() + 2000
        await { System.currentTimeMillis() > end }
        // After cancel, no activity has started and a current user still exists.
        assertNull(shadowOf(home).peekNextStartedActivity())
        assertNotNull(runBlocking { UserRepository.create().getCurrentUser() })

        answerLogout(R.id.buttonConfirm)

        await { shadowOf(home).peekNextStartedActivity() != null }
        // Confirm starts the sign-in onboarding activity and clears the current user.
        assertEquals("com.ixvavio.farmaciasapp.signIn.view.OnboardingActivity", shadowOf(home).nextStartedActivity.component?.className)
        assertNull(runBlocking { UserRepository.create().getCurrentUser() })
    }

    @Test
    fun onceATicketIsOpenTheHelpRequestsStillReachTheServer() {
        // Opening with openChat is ready once the contact item exists.
        val home = open(Actions.openChat(app)) { findViewById<View?>(R.id.itemContactUs) != null }
        fun tap(id: Int) { await { home.findViewById<View?>(id) != null }; home.findViewById<View>(id).performClick() }
        // Returns the reasons list only once it holds four rows, so await waits for the whole
        // list, not just the view.
        fun reasons(): RecyclerView? = home.findViewById<RecyclerView?>(R.id.recyclerViewFreshDesk)?.takeIf { it.adapter?.itemCount == 4 }
        tap(R.id.itemContactUs)
        tap(R.id.itemChat)
        tap(R.id.newService)
        await { reasons() != null }
        val reasons = reasons()!!
        // Row 1 is tapped twice before row 0. After that, the server is expected to hold a ticket
        // with subject Pagamento.
        reasons.row(1).click(R.id.labelFreshdeskReason)
        reasons.row(1).click(R.id.labelFreshdeskReason)
        reasons.row(0).click(R.id.labelFreshdeskReason)
        // the new ticket is open: home polls for its messages from now on
        await { server.tickets.any { it.subject == "Pagamento" } }
        // The ticket just created is the last one on the server; its messages are checked below.
        val ticket = server.tickets.last()
        val chat = home.findViewById<RecyclerView>(R.id.chatRecycler)
        // The opening reply must reach the chat, which shows that home reads the ticket's
        // messages.
        await { (0 until (chat.adapter?.itemCount ?: 0)).any { chat.row(it).shows("Recebemos seu pedido de ajuda") } }

        home.findViewById<EditText>(R.id.chatMessage).setText("Quero o estorno")
        home.findViewById<View>(R.id.chatMessage).findViewById<TextInputLayout>(R.id.customInputLayout)
            .findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        await { ticket.messages.any { it.text == "Quero o estorno" } }
        home.onBackPressedDispatcher.onBackPressed()
        tap(R.id.newService)
        // After going back, a new service request still has to load all four reasons from the
        // server.
        await { reasons() != null }
    }

    @Test
    fun deliveredUnratedOrderBringsTheRatePrompt() {
        val home = open()

        await { home.supportFragmentManager.fragments.any { it is OrderRateDialog } }
        val prompt = home.supportFragmentManager.fragments.first { it is OrderRateDialog }
        // The prompt's ORDER argument must be the signed-in account's only order on the server.
        assertEquals(server.orders.single { it.accountId == account().id }.id, (prompt.requireArguments().get("ORDER") as Order).id)
    }

    @Test
    fun feedbackFromTheMenuOffersTheReasonsForTheRate() {
        val home = open()
        home.tabs.selectedItemId = R.id.mainMenuContainerFragment
        await { home.shown is MainMenuFragment }

        (home.shown as MainMenuFragment).onItemClickListener(ItemMenuType.EVALUATE)
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val reasons = feedback.findViewById<RecyclerView>(R.id.feedbackOptions).adapter!!
        // The reason list starts with the low-rate set.
        assertEquals(FeedbackItem.getLowRateFeedback().size, reasons.itemCount)

        // Progress 9 must switch the list to the high-rate reasons and show the questions card.
        feedback.findViewById<SeekBar>(R.id.seekbar).progress = 9
        assertEquals(FeedbackItem.getHighRateFeedback().size, reasons.itemCount)
        assertEquals(View.VISIBLE, feedback.findViewById<View>(R.id.cardQuestions).visibility)
    }

    @Test
    fun profileUpdateIsSavedOnTheServerAndAnInvalidBirthDateShowsItsMessage() {
        val home = open(Actions.openProfile(app)) { screen == R.id.profileFragment }
        val name = home.findViewById<EditText>(R.id.editFullName)
        val birth = home.findViewById<EditText>(R.id.editBirth)
        await { name.text == "Maria Silva" }

        birth.setText("31/02/1990")
        // An impossible date such as 31 February puts the invalid-date message on the field's
        // layout.
        assertEquals(home.getString(R.string.label_error_invalid_date), birth.findViewById<TextInputLayout>(R.id.customInputLayout).error)

        birth.setText("10/05/1991")
        name.setText("Maria Souza")
        // Update sends the new name and the valid birth date.
        home.findViewById<View>(R.id.buttonUpdate).performClick()

        await { home.findViewById<View>(R.id.feedback).visibility == View.VISIBLE }
        assertEquals("Maria Souza", account().name)
        // ROOT locale fixes the digits and format, so the check does not depend on the machine's
        // settings.
        assertEquals("1991-05-10", SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(account().birthDate!!))
    }

    @Test
    fun accountRemovalEndsTheSessionAndLeavesTheAccountPendingRemoval() {
        signIn()
        val screen = Robolectric.buildActivity(AccountManagerActivity::class.java, Actions.openAccountManager(app)).setup().get()

        screen.findViewById<View>(R.id.buttonDeleteAccount).performClick()

        // Removal ends in a new activity; the test waits for it before checking the server and the
        // session.
        await { shadowOf(screen).peekNextStartedActivity() != null }
        // The server keeps the account marked PENDING_REMOVAL instead of deleting it, and no
        // current user is left locally.
        assertEquals("PENDING_REMOVAL", account().status)
        assertNull(runBlocking { UserRepository.create().getCurrentUser() })
    }
}

/*
 * Hosts the help center navigation graph in its own NavHostFragment on a bare activity and drives
 * it with the click, row and sign-in helpers from CheckoutTestSupport. A fresh test server runs
 * for each test, so each test starts without earlier tickets. Tests wait on the nav controller's
 * destination, read the ticket tabs and chat rows, and then check what the server recorded: ticket
 * subjects, options, messages and counts. The second test also checks the conflict dialog the app
 * shows when the same reason is picked twice.
 */
package com.ixvavio.farmaciasapp.chat

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.textfield.TextInputLayout
import com.ixvavio.farmaciasapp.AppTestSupport.nextActivity
import com.ixvavio.farmaciasapp.AppTestSupport.settle
import com.ixvavio.farmaciasapp.CheckoutTestSupport.all
import com.ixvavio.farmaciasapp.CheckoutTestSupport.click
import com.ixvavio.farmaciasapp.CheckoutTestSupport.pump
import com.ixvavio.farmaciasapp.CheckoutTestSupport.row
import com.ixvavio.farmaciasapp.CheckoutTestSupport.server
import com.ixvavio.farmaciasapp.CheckoutTestSupport.shows
import com.ixvavio.farmaciasapp.CheckoutTestSupport.signIn
import com.ixvavio.farmaciasapp.CheckoutTestSupport.startServer
import com.ixvavio.farmaciasapp.CheckoutTestSupport.stopServer
import com.ixvavio.farmaciasapp.CheckoutTestSupport.view
import com.ixvavio.farmaciasapp.HostedApplication
import com.ixvavio.farmaciasapp.R
import com.ixvavio.farmaciasapp.chat.view.TicketTabListFragment
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.io.model.PoliticType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The help center graph, which home's account menu nests; here it is hosted on its own, as home's
 * menu screens are not built yet.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostedApplication::class)
class HelpCenterTest {
    /**
     * Starting and stopping the server around every test keeps the ticket list and its counts
     * separate between tests.
     */
    @Before fun start() = startServer()
    @After fun stop() = stopServer()

    private lateinit var nav: NavHostFragment

    private fun helpCenter(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().also {
        nav = NavHostFragment.create(R.navigation.help_center_nav_graph)
        // commitNow attaches the host at once; making it the primary navigation fragment gives it
        // the back stack that popBackStack works on later.
        it.supportFragmentManager.beginTransaction().add(android.R.id.content, nav).setPrimaryNavigationFragment(nav).commitNow()
        pump()
    }

    /**
     * Waits only on the destination id; callers look views up after this through the activity.
     */
    private fun at(id: Int) = settle { nav.navController.currentDestination?.id == id }

    /** The list of the ticket tab showing [status] tickets, once its page is shown. */
    private fun AppCompatActivity.tab(status: String) = supportFragmentManager.all().filterIsInstance<TicketTabListFragment>()
        .firstOrNull { it.view != null && it.arguments?.getString("STATUS") == status }?.requireView()?.findViewById<RecyclerView>(R.id.ticketsList)?.takeIf { it.visibility == View.VISIBLE }

    /**
     * Checks every adapter position, not only the rows on screen.
     */
    private fun RecyclerView.showsText(text: String) = (0 until (adapter?.itemCount ?: 0)).any { row(it).shows(text) }

    @Test
    fun faqOpensItsContentPage() {
        helpCenter().view<View>(R.id.itemFAQ).performClick()
        val page = nextActivity()
        assertEquals("com.ixvavio.farmaciasapp.politics.view.PoliticsActivity", page.component?.className)
        // The FAQ item passes the enum's ordinal under CURRENT_POLITIC; the -1 default makes a
        // missing extra fail the check.
        assertEquals(PoliticType.COMMON_QUESTIONS.ordinal, page.getIntExtra("CURRENT_POLITIC", -1))
    }

    @Test
    fun ticketTabsShowTheServersTicketsAndANewOneByReasonChats() {
        signIn("maria@example.com")
        val help = helpCenter()
        help.view<View>(R.id.itemContactUs).performClick()
        at(R.id.contactUsFragment)
        help.view<View>(R.id.itemChat).performClick()
        at(R.id.ticketListFragment)
        // Page 1 holds the closed tickets, where the server's existing ticket is expected.
        help.view<ViewPager2>(R.id.viewPager).currentItem = 1
        settle { help.tab("closed")?.showsText("Pedido atrasado") == true }
        help.view<View>(R.id.newService).performClick()
        at(R.id.chatFragment)

        val reasons = help.view<RecyclerView>(R.id.recyclerViewFreshDesk)
        settle { reasons.adapter?.itemCount == 4 }
        // Row 1 is clicked twice before row 0; the ticket that results has the subject Pagamento
        // and Estorno as its only option.
        reasons.row(1).click(R.id.labelFreshdeskReason)
        reasons.row(1).click(R.id.labelFreshdeskReason)
        reasons.row(0).click(R.id.labelFreshdeskReason)
        settle { server.tickets.any { it.subject == "Pagamento" } }
        // The newest ticket is the one just opened, since the wait above saw it arrive.
        val ticket = server.tickets.last()
        assertEquals(listOf("Estorno"), ticket.options)
        val chat = help.view<RecyclerView>(R.id.chatRecycler)
        settle { chat.showsText("Recebemos seu pedido de ajuda") }

        help.view<EditText>(R.id.chatMessage).setText("Quero o estorno")
        // The message is sent by clicking the end icon of the field's input layout.
        help.view<View>(R.id.chatMessage).findViewById<TextInputLayout>(R.id.customInputLayout)
            .findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        settle { ticket.messages.any { it.text == "Quero o estorno" } }

        // A reply the server adds to the ticket must show both in the open tab and in the reopened
        // chat.
        server.replyToTicket(ticket.id, "Estorno solicitado")
        nav.navController.popBackStack()
        at(R.id.ticketListFragment)
        help.view<ViewPager2>(R.id.viewPager).currentItem = 0
        settle { help.tab("open")?.showsText("Estorno solicitado") == true }
        help.tab("open")!!.row(0).performClick()
        at(R.id.chatFragment)
        settle { help.view<RecyclerView>(R.id.chatRecycler).showsText("Estorno solicitado") }
    }

    @Test
    fun aSecondTicketWithinTheRulesWindowShowsTheConflictMessage() {
        signIn("maria@example.com")
        val help = helpCenter()
        help.view<View>(R.id.itemContactUs).performClick()
        at(R.id.contactUsFragment)
        help.view<View>(R.id.itemChat).performClick()
        // Runs the same reason choice twice; only the first run goes back to the list, so the
        // second stays in the chat where the dialog appears.
        repeat(2) {
            at(R.id.ticketListFragment)
            help.view<View>(R.id.newService).performClick()
            at(R.id.chatFragment)
            val reasons = help.view<RecyclerView>(R.id.recyclerViewFreshDesk)
            settle { reasons.adapter?.itemCount == 4 }
            reasons.row(3).click(R.id.labelFreshdeskReason)
            reasons.row(0).click(R.id.labelFreshdeskReason)
            pump()
            if (it == 0) nav.navController.popBackStack()
        }
        settle { ShadowDialog.getLatestDialog()?.window?.decorView?.shows(help.getString(R.string.freshdesk_conflict_message)) == true }
        // The second attempt is refused, so the server holds a single ticket with this subject.
        assertEquals(1, server.tickets.count { it.subject == "Outros assuntos" })
    }
}

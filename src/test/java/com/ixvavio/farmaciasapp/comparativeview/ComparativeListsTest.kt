/*
 * Tests the comparative lists inside PharmacyMainActivity by swapping its nav container's graph
 * for the comparative view graph after signing in. Each test signs in with its own email, so it
 * starts with no lists on the shared server. Clicks on the activity's views drive each flow, and
 * the outcome is checked through ComparativeViewRepository and OrderRepository, polled with settle
 * because the screens write to the server asynchronously. shown() finds dialogs and sheets
 * wherever they attach, and createAndOpenAList() is the shared first step of all three tests.
 */
package com.ixvavio.farmaciasapp.comparativeview

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.ixvavio.farmaciasapp.HostedApplication
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.comparativeview.view.EditListNameDialog
import com.ixvavio.farmaciasapp.comparativeview.view.ListComparativeViewFragment
import com.ixvavio.farmaciasapp.comparativeview.view.MyListComparativeViewFragment
import com.ixvavio.farmaciasapp.comparativeview.view.ProductsSearchDialog
import com.ixvavio.farmaciasapp.comparativeview.view.ViewComparativeSearchFragment
import com.ixvavio.farmaciasapp.core.dialog.DeleteDialog
import com.ixvavio.farmaciasapp.core.ui.CheckBox
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.PersonalizedList
import com.ixvavio.farmaciasapp.core.ui.toCurrency
import com.ixvavio.farmaciasapp.io.repository.ComparativeViewRepository
import com.ixvavio.farmaciasapp.io.repository.OrderRepository
import com.ixvavio.farmaciasapp.pharmacy.view.PharmacyMainActivity
import com.ixvavio.farmaciasapp.search.CatalogTestSupport
import com.ixvavio.farmaciasapp.search.CatalogTestSupport.settle
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HostedApplication::class)
class ComparativeListsTest {
    companion object {
        /**
         * Reads the catalog server once, before any test of the class runs.
         */
        @BeforeClass @JvmStatic fun startServer() { CatalogTestSupport.server }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept as a property so tests read the server's lists directly and check what the screens
     * saved.
     */
    private val lists = ComparativeViewRepository.create()
    private lateinit var activity: FragmentActivity
    private lateinit var tabs: NavHostFragment

    private fun openListsTab(email: String) {
        CatalogTestSupport.signIn(email)
        // Opens pharmacy 1 with warehouse 11, then replaces the nav container's graph so its start
        // destination is the lists screen.
        activity = Robolectric.buildActivity(PharmacyMainActivity::class.java, Actions.openPharmacy(app, 1, 11)).setup().get()
        tabs = activity.supportFragmentManager.findFragmentById(R.id.nav_container) as NavHostFragment
        tabs.navController.setGraph(R.navigation.comparative_view_nav_graph)
        settle { top() is ListComparativeViewFragment }
    }

    /**
     * The nav host's primary navigation fragment is the current destination's fragment.
     */
    private fun top() = tabs.childFragmentManager.primaryNavigationFragment

    private fun myLists() = runBlocking { lists.getListComparativeView() }

    /**
     * A dialog may attach to the activity's manager or to the nav host's child manager, so both
     * are searched; the first fragment of the type that has a view is returned.
     */
    private fun <T : Fragment> shown(type: Class<T>): View {
        var view: View? = null
        settle {
            view = (activity.supportFragmentManager.fragments + tabs.childFragmentManager.fragments).filterIsInstance(type).firstOrNull()?.view
            view != null
        }
        return view!!
    }

    private fun confirmDelete() = shown(DeleteDialog::class.java).findViewById<View>(R.id.buttonConfirm).performClick()

    /**
     * The create button both creates the list and opens it; each user starts with none, so exactly
     * one list means this one was created.
     */
    private fun createAndOpenAList(): String {
        activity.findViewById<View>(R.id.buttonCreateList).performClick()
        settle { top() is MyListComparativeViewFragment && myLists().size == 1 }
        return myLists().single().id!!
    }

    @Test
    fun aListIsCreatedRenamedAndDeletedOnTheServer() {
        openListsTab("listas@exemplo.com")
        createAndOpenAList()
        val list = activity.findViewById<PersonalizedList>(R.id.personalizeList)
        settle { list.showButtons && list.quantityItemList.isNotEmpty() }  // the detail has come: its buttons are set

        // Calls the header's edit callback directly, in place of clicking its button.
        list.onEditClicked()
        val rename = shown(EditListNameDialog::class.java)
        // An empty title is refused and the field shows the required-field error.
        rename.findViewById<View>(R.id.buttonChangeTitle).performClick()
        assertEquals("Preencha este campo", rename.findViewById<TextInputLayout>(R.id.customInputLayout).error)
        rename.findViewById<EditText>(R.id.editTextNewTitle).setText("Remédios do mês")
        rename.findViewById<View>(R.id.buttonChangeTitle).performClick()
        // Waits until both the server and the header show the new name.
        settle { myLists().single().title == "Remédios do mês" && list.nameList == "Remédios do mês" }

        list.onDeleteClicked()
        confirmDelete()
        // Confirming the delete removes the list from the server and returns to the lists screen.
        settle { myLists().isEmpty() && top() is ListComparativeViewFragment }
    }

    @Test
    fun aProductFoundInTheSearchSheetIsAddedToTheListAndRemovedFromIt() {
        openListsTab("produtos@exemplo.com")
        val id = createAndOpenAList()
        // Reads the product ids that the server holds for this list.
        fun products() = runBlocking { lists.getListDetailComparativeView(id, false).products.orEmpty() }

        activity.findViewById<View>(R.id.fabAddProducts).performClick()
        val sheet = shown(ProductsSearchDialog::class.java)
        // Sets the text and calls the search callback directly, as typing would.
        sheet.findViewById<EditText>(R.id.editComparativeSearch).apply { setText("dipirona"); searchListener!!("dipirona") }
        val found = sheet.findViewById<RecyclerView>(R.id.rvComparativeProduct)
        settle { found.findViewHolderForAdapterPosition(0) != null }
        found.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        sheet.findViewById<View>(R.id.buttonCheckOffers).performClick()
        // Selecting the first result and checking offers saves product 101 as the list's only
        // product.
        settle { products() == listOf(101L) }

        val items = activity.findViewById<RecyclerView>(R.id.rvComparativeItems)
        settle { items.findViewHolderForAdapterPosition(0) != null }
        // Deleting a row asks for confirmation first; only confirming removes the product on the
        // server.
        items.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.imageDeleteItemComparative).performClick()
        confirmDelete()
        settle { products().isEmpty() }
    }

    @Test
    fun aListComparedByStoreShowsEachStoresTotalAndTheChosenStoreFillsTheCart() {
        openListsTab("compara@exemplo.com")
        val id = createAndOpenAList()
        // The products are added on the server, then the test goes back and reopens the list so
        // the detail loads both.
        runBlocking { lists.addItemComparativeView(id, arrayOf(101L, 102L), false) }
        activity.onBackPressedDispatcher.onBackPressed()
        settle { top() is ListComparativeViewFragment }
        val rows = activity.findViewById<RecyclerView>(R.id.recyclerViewMyLists)
        settle { rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle { top() is MyListComparativeViewFragment && activity.findViewById<RecyclerView>(R.id.rvComparativeItems).adapter!!.itemCount == 2 }

        settle {  // a detail that loads again redraws its rows unselected: select and compare until it opens
            if (top() is MyListComparativeViewFragment) {
                // Calls the checkbox's callback directly, then asks to compare.
                activity.findViewById<CheckBox>(R.id.checkBoxComparative).onCheckChanged!!(true)
                activity.findViewById<View>(R.id.buttonCheckOffers).performClick()
            }
            top() is ViewComparativeSearchFragment
        }
        val compared = activity.findViewById<RecyclerView>(R.id.rvListStore)
        // Returns a text of the first compared row, or null while that row is not laid out.
        fun row(text: Int) = compared.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(text)?.text?.toString()

        // the first comparison, by store, is in before the tab changes (a later answer would redraw the stores)
        settle { row(R.id.labelNameStore) != null }
        // Switches to the by-product view, where the first row is the product found in three
        // stores.
        activity.findViewById<View>(R.id.itemOption).performClick()
        settle { row(R.id.labelProductName) == "Dipirona Monoidratada 500mg 10 comprimidos" }
        assertEquals("Encontrado em 3 lojas", row(R.id.labelItems))

        activity.findViewById<View>(R.id.shopOption).performClick()
        settle { row(R.id.labelNameStore) == "Drogaria Pinheiros" }
        // Picking the first store shows its total at the bottom.
        compared.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // 7,50 + 11,90 and the store's delivery, 5,00
        settle { activity.findViewById<TextView>(R.id.labelTotalPrice).text == 24.4.toCurrency() }
        assertEquals(24.4.toCurrency(), row(R.id.labelTotalStore))

        // Going to shipping fills the cart with both offers of the chosen store, in list order.
        activity.findViewById<View>(R.id.buttonGoToShipping).performClick()
        settle {
            val cart = runBlocking { OrderRepository.create().getShoppingCart() }
            cart?.carts?.flatMap { it.products }?.map { it.offerId } == listOf("2001", "2002")
        }
    }
}

/*
 * Runs the address flows of AddressMainActivity under Robolectric against the shared test server,
 * then checks both what the screens show and what the repositories store afterwards. Small helpers
 * find the nav host's current destination fragment, wait with settle until a view exists, and
 * reach into recycler rows, bottom sheets and input errors. Each test builds a fresh activity with
 * start(), drives it by clicks and typed text, and then reads the saved delivery address or the
 * user's addresses back through the repositories with runBlocking. The last two tests show
 * AddressChoiceDialog on a bare AppCompatActivity and follow it sheet by sheet.
 */
package com.ixvavio.farmaciasapp.address

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.ixvavio.farmaciasapp.AppTestSupport
import com.ixvavio.farmaciasapp.AppTestSupport.nextActivity
import com.ixvavio.farmaciasapp.AppTestSupport.settle
import com.ixvavio.farmaciasapp.HostedApplication
import com.ixvavio.farmaciasapp.R
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.address.view.AddressChoiceDialog
import com.ixvavio.farmaciasapp.address.view.AddressMainActivity
import com.ixvavio.farmaciasapp.address.view.EditAddressFieldsDialog
import com.ixvavio.farmaciasapp.address.view.NewAddressDialog
import com.ixvavio.farmaciasapp.address.view.SearchPlacesDialog
import com.ixvavio.farmaciasapp.address.view.EditAddressFragmentArgs
import com.ixvavio.farmaciasapp.core.adapter.LandingPageAdapter
import com.ixvavio.farmaciasapp.core.dialog.ErrorAddressDialog
import com.ixvavio.farmaciasapp.home.view.HomeMainActivity
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.SearchableActionBar
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.PlaceDetail
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import com.ixvavio.farmaciasapp.io.repository.OrderRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

@RunWith(RobolectricTestRunner::class)
@Config(application = HostedApplication::class)
class AddressMainActivityTest {
    companion object {
        /**
         * It only reads AppTestSupport.server, so whatever its initializer does runs once, before
         * any test in the class.
         */
        @BeforeClass @JvmStatic fun startServer() { AppTestSupport.server }
    }

    private lateinit var activity: AddressMainActivity
    private val home = HomeMainActivity::class.java.name
    private val paulista = PlaceDetail("a1", "Avenida Paulista", null, -23.5648, -46.6527, "Avenida Paulista", null, "", "", "Brasil", "BR", "São Paulo", "SP", "São Paulo")

    private fun start() {
        // Each call builds a new activity from the Actions.openAddress intent and replaces the
        // field, so a test that calls start() twice reads only the newest instance.
        activity = Robolectric.buildActivity(AddressMainActivity::class.java, Actions.openAddress(RuntimeEnvironment.getApplication())).setup().get()
    }

    private fun nav() = (activity.supportFragmentManager.findFragmentById(R.id.addressNavHost) as NavHostFragment).navController
    /**
     * The navigation library makes the current destination's fragment the nav host's primary
     * navigation fragment, so this is the screen now shown, or null while none is attached.
     */
    private fun screen(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.addressNavHost)?.childFragmentManager?.primaryNavigationFragment
    /**
     * Waits on two conditions, because view() reads the fragment's view with !! and would throw if
     * the destination changed before its view was created.
     */
    private fun at(destination: Int) = settle { nav().currentDestination?.id == destination && screen()?.view != null }
    private fun view(id: Int): View = screen()!!.requireView().findViewById(id)
    private fun type(id: Int, text: String) = (view(id) as EditText).setText(text)
    /**
     * Settling before and after the click lets pending work finish, so navigation and coroutines
     * the click starts are done before the next line looks at the screen.
     */
    private fun click(v: View) { settle { true }; v.performClick(); settle { true } }
    /**
     * A holder exists only once the RecyclerView has laid out that position, so this waits for it;
     * root lets the search run inside a dialog's view instead of the current screen.
     */
    private fun row(list: Int, position: Int, root: View? = null): View {
        val rows = { (root ?: screen()!!.requireView()).findViewById<RecyclerView>(list) }
        settle { rows().findViewHolderForAdapterPosition(position) != null }
        return rows().findViewHolderForAdapterPosition(position)!!.itemView
    }
    /** The view of the newest bottom sheet of this type the app shows on [host]. */
    private fun sheet(host: AppCompatActivity, type: Class<out Fragment>): View {
        // lastOrNull picks the most recently added fragment of that type on the host's manager, so
        // an older sheet of the same type is passed over.
        val shown = { host.supportFragmentManager.fragments.lastOrNull { type.isInstance(it) }?.view }
        settle { shown() != null }
        return shown()!!
    }
    /**
     * The custom EditText holds its own TextInputLayout; this returns its error text, or null when
     * the field has no error.
     */
    private fun error(id: Int) = view(id).findViewById<TextInputLayout>(R.id.customInputLayout).error?.toString()
    /**
     * Reads the stored delivery address again on every call, so later calls see saves the app made
     * after the first call.
     */
    private fun delivery() = runBlocking { DeliveryAddressRepository.create().getDeliveryAddress() }
    private fun signIn() = runBlocking {
        UserRepository.create().requestEmailOTP("maria@example.com")
        // The code it confirms is the one the test server recorded for this email, so no real
        // inbox is involved.
        UserRepository.create().confirmEmailOTP("maria@example.com", AppTestSupport.server.lastCode("maria@example.com")!!)
    }

    @Test
    fun guestSearchesPinsFillsAndSavesThenHomeOpens() {
        start()
        // With nobody signed in, the graph opens on the guest's locations screen.
        at(R.id.locationsNoLoggedFragment)
        click(view(R.id.buttonSearchPlaces))
        at(R.id.searchPlacesFragment)
        (view(R.id.searchAddress) as SearchableActionBar).searchListener!!("Rua Augusta")
        click(row(R.id.placesPredictionsList, 0))
        at(R.id.mapAddressFragment)
        // The map screen enables confirmation only after it has loaded, so the test waits for that
        // before clicking.
        settle { view(R.id.buttonConfirmLocation).isEnabled }
        click(view(R.id.buttonConfirmLocation))
        at(R.id.editAddressFragment)

        // A four-digit zipcode and an empty neighbourhood both fail on one save, and each field
        // shows its own error.
        type(R.id.editZipcode, "0130")
        type(R.id.editNeighborhood, "")
        click(view(R.id.buttonSaveAddress))
        assertEquals("CEP inválido", error(R.id.editZipcode))
        assertEquals("Informe o bairro", error(R.id.editNeighborhood))

        // Eight digits pass the zipcode check; with the number set, saving goes straight on to
        // home.
        type(R.id.editZipcode, "01304001")
        type(R.id.editNeighborhood, "Consolação")
        type(R.id.editNumber, "1500")
        click(view(R.id.buttonSaveAddress))
        val toHome = nextActivity()
        assertEquals(home, toHome.component?.className)
        // The street comes from the chosen prediction and the number from the typed field.
        assertEquals("Rua Augusta", delivery()?.street)
        assertEquals("1500", delivery()?.number)

        // the guest's home (no current user) shows its landing page and stores, with no error
        val guestHome = Robolectric.buildActivity(HomeMainActivity::class.java, toHome).setup().get()
        settle { (guestHome.findViewById<RecyclerView?>(R.id.listHomeItems)?.adapter as LandingPageAdapter?)?.stores?.isNotEmpty() == true }
        assertEquals(emptyList<Any>(), AppTestSupport.errorDialogs(guestHome.supportFragmentManager))
    }

    @Test
    fun emptyNumberOpensTheNoNumberDialogAndSavesZero() {
        start()
        // Waits for the start destination's view before navigating from it to the edit screen with
        // paulista.
        settle { screen()?.view != null }
        nav().navigate(R.id.editAddressFragment, EditAddressFragmentArgs(placeDetail = paulista).toBundle())
        at(R.id.editAddressFragment)
        type(R.id.editZipcode, "01310100")
        type(R.id.editNeighborhood, "Bela Vista")
        // The number field is left empty, so saving opens the no-number dialog instead of leaving
        // the screen.
        click(view(R.id.buttonSaveAddress))

        // Choosing to go on without a number saves the address with "0" as its number.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonAddressWithoutNumber))
        assertEquals(home, nextActivity().component?.className)
        assertEquals("0", delivery()?.number)
    }

    @Test
    fun loggedUserPicksAddsAndCannotDeleteTheCurrentAddress() {
        signIn()
        start()
        // A signed-in user opens on the logged locations screen, which lists the server's
        // addresses.
        at(R.id.locationsLoggedFragment)
        // Picking a row saves it as the delivery address and opens home; current keeps it for the
        // checks that follow.
        click(row(R.id.loggedUserAdrressesList, 4))
        assertEquals(home, nextActivity().component?.className)
        val current = delivery()!!

        start()
        at(R.id.locationsLoggedFragment)
        click(row(R.id.loggedUserAdrressesList, 4).findViewById(R.id.buttonUserAddressEdit))
        // Asks to delete the very address just chosen as the delivery address.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonDeleteAddress))
        // The app refuses and shows the can't-delete label, and the address stays on the server as
        // the user's second address.
        settle { view(R.id.labelAddressCantDelete).visibility == View.VISIBLE }
        assertEquals(current.id, runBlocking { UserRepository.create().getUserAddresses() }?.get(1)?.id)
        // the chosen address's own card turns red
        screen()!!.requireView().findViewById<RecyclerView>(R.id.loggedUserAdrressesList).scrollToPosition(4)
        fun card(position: Int) = (row(R.id.loggedUserAdrressesList, position).findViewById<View>(R.id.backgroundUserAddressCard).background as GradientDrawable).color?.defaultColor
        // Only the chosen address's card gets the second fill colour; its neighbour keeps the
        // first.
        assertEquals(listOf(0xFFFFFFFF.toInt(), 0xFFFFEBEE.toInt()), listOf(card(3), card(4)))

        // The copy carries a number, so saving skips the no-number dialog and adds a new address
        // titled Academia.
        nav().navigate(R.id.editAddressFragment, EditAddressFragmentArgs(placeDetail = paulista.copy(number = "10", title = "Academia")).toBundle())
        at(R.id.editAddressFragment)
        type(R.id.editZipcode, "01310100")
        type(R.id.editNeighborhood, "Bela Vista")
        click(view(R.id.buttonSaveAddress))
        assertEquals(home, nextActivity().component?.className)
        // After the save the server holds three addresses for the user.
        assertEquals(3, runBlocking { UserRepository.create().getUserAddresses() }?.size)
    }

    @Test
    fun choosingAnAddressTheCartsCannotReachOffersToDropThoseCarts() {
        signIn()
        val addresses = runBlocking { UserRepository.create().getUserAddresses() }!!
        val orders = OrderRepository.create()
        runBlocking {
            // The first address becomes the delivery address before the cart is filled.
            DeliveryAddressRepository.create().setDeliveryAddress(addresses[0])
            orders.validateShoppingCart(Address("", lat = -22.968, lng = -43.181)) // in Rio, where the Copacabana store delivers
            // Puts one unit of an offer in the cart, so the cart has a store whose reach the new
            // address can be checked against.
            orders.updateShoppingCartOfferQuantity(4, 102, 4001, 1)
        }
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val choice = AddressChoiceDialog.newInstance(addresses[0].id)
        choice.show(host.supportFragmentManager, "choice")
        // Waits until the dialog's shared view model has loaded the cart, so the pick below is
        // checked against carts and not an empty cart.
        settle { choice.userAddressesSharedViewModel.state.shoppingCart.value?.carts?.isNotEmpty() == true }

        // Picks the second address, which the stored cart cannot reach.
        click(row(R.id.listAddress, 1, choice.requireView()).findViewById(R.id.backgroundUserAddressCard))
        val error = { host.supportFragmentManager.fragments.filterIsInstance<ErrorAddressDialog>().firstOrNull()?.view }
        settle { error() != null }
        // The error dialog names the store whose cart would be dropped.
        assertEquals("Drogaria Copacabana", error()!!.findViewById<TextView>(R.id.labelErrorPharmacies).text.toString())
        click(error()!!.findViewById(R.id.buttonContinue))

        // Continuing closes the choice dialog and then, in the background, saves the new address
        // and removes the unreachable carts.
        settle { !choice.isAdded }
        // the app saves the chosen address on a background coroutine of its own
        settle { delivery()?.id == addresses[1].id }
        // No cart belonging to pharmacy id 4 remains.
        assert(runBlocking { orders.getShoppingCart() }!!.carts.none { it.pharmacy.id == 4L })
    }

    @Test
    fun guestAddsAnAddressThroughTheSheetsOfTheAddressChoice() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var chosen: Address? = null
        // The choice dialog returns the chosen Address as a serializable under "ADDRESS" to
        // listeners of its LISTENER key on the host.
        host.supportFragmentManager.setFragmentResultListener(AddressChoiceDialog.LISTENER, host) { _, result -> chosen = result.getSerializable("ADDRESS") as Address }
        AddressChoiceDialog().show(host.supportFragmentManager, "choice")

        // Each sheet opens the next one on the same host; sheet() waits for the newest of each
        // type in turn.
        click(sheet(host, AddressChoiceDialog::class.java).findViewById(R.id.buttonAddAddress))
        val search = sheet(host, SearchPlacesDialog::class.java)
        search.findViewById<SearchableActionBar>(R.id.searchAddress).searchListener!!("Rua Augusta")
        // The predictions list lives in the search sheet's view, not in any nav screen, so the
        // search is rooted there.
        click(row(R.id.rvPlacesPredictionsList, 0, search))
        val map = sheet(host, NewAddressDialog::class.java)
        settle { map.findViewById<View>(R.id.buttonConfirmAddress).isEnabled }
        click(map.findViewById(R.id.buttonConfirmAddress))
        val fields = sheet(host, EditAddressFieldsDialog::class.java)
        fields.findViewById<EditText>(R.id.editNumber).setText("1500")
        click(fields.findViewById(R.id.buttonSaveAddress))

        // The fragment result arrives only after the save, so the test waits for it before
        // checking the street and the stored number.
        settle { chosen != null }
        assertEquals("Rua Augusta", chosen!!.street)
        assertEquals("1500", delivery()?.number)
    }
}

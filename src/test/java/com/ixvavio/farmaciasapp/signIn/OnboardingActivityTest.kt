/*
 * Robolectric tests of the onboarding flow: email-code sign-in, sign-up with CPF and SMS code,
 * field and server errors, Google sign-in, revoking an account removal, the location grant, and
 * moving a guest address to the account. The helpers find the current screen as the nav host's
 * primary navigation fragment. `at` waits for a destination plus its view, and `click` brackets
 * each tap with `settle`. Codes sent by email or SMS are read back from the shared server with
 * `lastCode`. Every helper that touches `activity` needs `start` to have run first, and `signIn`
 * calls `start` itself.
 */
package com.ixvavio.farmaciasapp.signIn

import android.app.Dialog
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ixvavio.farmaciasapp.AppTestSupport
import com.ixvavio.farmaciasapp.AppTestSupport.nextActivity
import com.ixvavio.farmaciasapp.AppTestSupport.settle
import com.ixvavio.farmaciasapp.R
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.address.view.AddressMainActivity
import com.ixvavio.farmaciasapp.core.ui.CheckBox
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.view.UnknownErrorFragment
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import com.ixvavio.farmaciasapp.home.view.HomeMainActivity
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import com.ixvavio.farmaciasapp.signIn.view.OnboardingActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.ixvavio.farmaciasapp.HostedApplication
import com.ixvavio.farmaciasapp.io.model.Address
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = HostedApplication::class)
class OnboardingActivityTest {
    companion object {
        /**
         * Reads the shared server once before any test in the class, so whatever that property
         * does to set it up happens before the first test.
         */
        @BeforeClass @JvmStatic fun startServer() { AppTestSupport.server }
    }

    /**
     * A getter rather than a stored value, so each use reads `AppTestSupport.server` afresh.
     */
    private val server get() = AppTestSupport.server
    /**
     * Set by `start`; reading it earlier throws.
     */
    private lateinit var activity: OnboardingActivity

    private fun start() {
        // `setup()` takes the activity through create, start and resume. The wait then lasts until
        // the nav host has a primary fragment.
        activity = Robolectric.buildActivity(OnboardingActivity::class.java, Actions.openSignIn(RuntimeEnvironment.getApplication())).setup().get()
        settle { screen() != null }
    }

    private fun nav() = (activity.supportFragmentManager.findFragmentById(R.id.onboardingNavHost) as NavHostFragment).navController
    private fun screen(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.onboardingNavHost)?.childFragmentManager?.primaryNavigationFragment
    /**
     * Checks both the destination id and the fragment's view, since the controller can report the
     * new destination before that fragment has a view.
     */
    private fun at(destination: Int) = settle { nav().currentDestination?.id == destination && screen()?.view != null }
    /**
     * Throws if no screen is shown or the id is not in its view.
     */
    private fun view(id: Int): View = screen()!!.requireView().findViewById(id)
    private fun type(id: Int, text: String) = (view(id) as EditText).setText(text)
    /**
     * `settle` with a condition that holds at once is called on both sides of the tap. Work
     * pending before the click and work the click starts both get their turn before the caller
     * goes on.
     */
    private fun click(root: View, id: Int) { settle { true }; root.findViewById<View>(id).performClick(); settle { true } }
    /**
     * Reads the error from the TextInputLayout inside the custom field; this is null when the
     * field shows no error.
     */
    private fun error(id: Int) = view(id).findViewById<TextInputLayout>(R.id.customInputLayout).error?.toString()
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * Walks the view tree depth first and collects the text of every TextView, so a message can be
     * found anywhere in a dialog.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    /** From the onboarding pages to the code screen, then the code read from the server's outbox. */
    private fun signIn(email: String) {
        start()
        click(screen()!!.requireView(), R.id.btInit)
        at(R.id.signInFragment)
        type(R.id.editEmail, email)
        click(screen()!!.requireView(), R.id.buttonRequestOTP)
        at(R.id.confirmOTPFragment)
        // The `!!` fails the test if the server sent no code to this email.
        type(R.id.editOTP, server.lastCode(email)!!)
        click(screen()!!.requireView(), R.id.buttonConfirmOTP)
    }

    @Test
    fun emailCodeSendsANewAccountToSignUpAndACompleteOneOnToAddress() {
        // An email with no account is routed to sign-up.
        signIn("nova.conta@exemplo.com")
        at(R.id.signupFragment)

        // A second `signIn` builds a new activity through `start`, so this run does not depend on
        // the first one's screen.
        signIn("maria@example.com")
        val toAddress = nextActivity()
        assertEquals("com.ixvavio.farmaciasapp.address.view.AddressMainActivity", toAddress.component?.className)

        // her first address screen (no delivery address yet): a saved address is picked, with no error, and home opens
        val address = Robolectric.buildActivity(AddressMainActivity::class.java, toAddress).setup().get()
        // A lambda, so each call finds the holder at adapter position 3 again instead of keeping a
        // view the list may rebind.
        val saved = { address.findViewById<RecyclerView?>(R.id.loggedUserAdrressesList)?.findViewHolderForAdapterPosition(3)?.itemView }
        settle { saved() != null }
        saved()!!.performClick()
        assertEquals(HomeMainActivity::class.java.name, nextActivity().component?.className)
        // The address activity must have no error dialogs left.
        assertEquals(emptyList<Any>(), AppTestSupport.errorDialogs(address.supportFragmentManager))
    }

    @Test
    fun wrongEmailShowsItsMessage() {
        start()
        click(screen()!!.requireView(), R.id.btInit)
        at(R.id.signInFragment)
        type(R.id.editEmail, "carla@")
        click(screen()!!.requireView(), R.id.buttonRequestOTP)

        // The bad email is rejected on the field itself, without leaving the sign-in screen.
        assertEquals("E-mail inválido", error(R.id.editEmail))
    }

    @Test
    fun signUpWithNameCpfAndPhoneThenSmsCheckReachesAddress() {
        signIn("carla@exemplo.com")
        at(R.id.signupFragment)
        type(R.id.editFullName, "Carla Dias")
        type(R.id.editCpf, "12345678900")
        type(R.id.editPhone, "11912345678")
        (view(R.id.checkBoxUseTerms) as CheckBox).performClick()
        click(screen()!!.requireView(), R.id.buttonSignup)
        // The first CPF is rejected on its field, so no code dialog opens yet.
        assertEquals("CPF inválido", error(R.id.editCpf))

        type(R.id.editCpf, "39053344705")
        click(screen()!!.requireView(), R.id.buttonSignup)
        // Only a valid CPF leads to a dialog, which is then taken as the code dialog.
        settle { ShadowDialog.getLatestDialog() != null }
        val codeDialog = dialog()
        fun enter(code: String) {
            val boxes = listOf(R.id.editTextSmsCode1, R.id.editTextSmsCode2, R.id.editTextSmsCode3, R.id.editTextSmsCode4, R.id.editTextSmsCode5, R.id.editTextSmsCode6)
            // Puts one character in each of the six boxes, so `code` needs at least six
            // characters.
            boxes.forEachIndexed { i, id -> codeDialog.findViewById<TextInputEditText>(id).setText(code[i].toString()) }
            click(codeDialog.window!!.decorView, R.id.buttonSendCodeValidation)
        }
        enter("000000")
        settle { "Código inválido" in texts(dialog().window!!.decorView) }
        // Dismisses the latest dialog, the one with the error. `codeDialog` still refers to the
        // code dialog that `enter` fills.
        dialog().dismiss()

        // The right code is looked up by phone number, since the SMS went to the phone.
        enter(server.lastCode("11912345678")!!)
        // The close button only exists in the dialog shown after a successful check.
        settle { dialog().findViewById<View>(R.id.buttonClose) != null }
        click(dialog().window!!.decorView, R.id.buttonClose)
        assertEquals("com.ixvavio.farmaciasapp.address.view.AddressMainActivity", nextActivity().component?.className)
    }

    @Test
    fun aServerErrorOnTheCodeRequestCoversTheScreenAndRetryGoesBackToThePages() {
        // a server that is up but answers 500 to every request
        val failing = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            createContext("/") { x ->
                val (status, body) = if (x.requestURI.path == "/status") 200 to "OK" else 500 to "{\"message\":\"Internal Server Error\"}"
                // The body is ASCII, so its character count equals the byte count sent as
                // Content-Length.
                x.sendResponseHeaders(status, body.length.toLong())
                x.responseBody.use { it.write(body.toByteArray()) }
            }
            start()
        }
        try {
            start()
            // The property now names the failing server's port, and `RetrofitInitializer.init` is
            // called again after it is set.
            System.setProperty("farmacias.server", "http://localhost:${failing.address.port}/")
            RetrofitInitializer.init(activity)
            click(screen()!!.requireView(), R.id.btInit)
            at(R.id.signInFragment)
            type(R.id.editEmail, "maria@example.com")
            click(screen()!!.requireView(), R.id.buttonRequestOTP)
            // The error screen is checked as the fragment in the nav host's container itself, not
            // as a child of the nav host.
            settle { activity.supportFragmentManager.findFragmentById(R.id.onboardingNavHost) is UnknownErrorFragment }

            // The reload button is found from the window's decor view, because the error fragment
            // has replaced the nav host.
            click(activity.window.decorView, R.id.buttonUnknownErrorReload)
            at(R.id.onBoardingFragment)
        } finally {
            // Stops the failing server even when an assertion above throws.
            failing.stop(0)
            server
        }
    }

    @Test
    fun googleLoginThroughTheStandInSignsInAndAsksForSignUp() {
        start()
        click(screen()!!.requireView(), R.id.btInit)
        at(R.id.signInFragment)
        // shown by the app's Remote Config defaults
        assertEquals(View.VISIBLE, view(R.id.buttonGoogle).visibility)
        click(screen()!!.requireView(), R.id.buttonGoogle)

        at(R.id.signupFragment)
    }

    @Test
    fun revokingAPendingRemovalKeepsTheAccount() {
        signIn("joao@example.com")
        at(R.id.revokeAccountRemovalFragment)
        // The overview text must mention the "23 dias" left before removal.
        assert("23 dias" in (view(R.id.labelRevokeAccountRemovalOverview) as TextView).text.toString())

        click(screen()!!.requireView(), R.id.buttonRevokeAccountRemoval)
        assertEquals("com.ixvavio.farmaciasapp.address.view.AddressMainActivity", nextActivity().component?.className)
    }

    @Test
    fun onboardingPagesThenTheLocationGrantOpensHomeAtTheGeocodedAddress() {
        start()
        // Next drops taps within 500 ms of the last one (and of the clock's start)
        fun next() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); click(screen()!!.requireView(), R.id.btNext) }
        repeat(2) { next() }
        // After two taps the button reads "Começar", marking the last page; the third tap requests
        // location permission.
        assertEquals("Começar", (view(R.id.btNext) as TextView).text.toString())
        next()

        val request = shadowOf(activity).lastRequestedPermission
        nextActivity() // the system's permission screen
        // Grants exactly the permissions the activity asked for.
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        val locations = shadowOf(activity.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A fix is simulated before the permission result, so a location already exists when the
        // activity handles the grant.
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -23.5649; longitude = -46.6528; time = 1 })
        // A zero-filled array marks each permission as `PERMISSION_GRANTED`, whose value is 0.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))

        assertEquals(HomeMainActivity::class.java.name, nextActivity().component?.className)
        // Polls the repository until the stored delivery address has the expected street.
        settle { runBlocking { DeliveryAddressRepository.create().getDeliveryAddress() }?.street == "Avenida Paulista" }
    }

    @Test
    fun withNoFixYetOneLocationRequestWaitsForItThenHomeOpens() {
        start()
        fun next() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); click(screen()!!.requireView(), R.id.btNext) }
        repeat(3) { next() }
        val request = shadowOf(activity).lastRequestedPermission
        nextActivity() // the system's permission screen
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        val locations = shadowOf(activity.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // No fix is simulated yet when the grant is reported.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))

        settle { true }
        // With no fix available, exactly one GPS update listener must be registered, and the flow
        // waits for it.
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size)
        // The fix arrives only now, through that listener, and home opens after it.
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -23.5649; longitude = -46.6528; time = 1 })
        assertEquals(HomeMainActivity::class.java.name, nextActivity().component?.className)
    }

    @Test
    fun signInMovesTheGuestsAddressToTheAccount() {
        // as the geocoder gives it, the postal code masked
        val repository = DeliveryAddressRepository.create()
        // The guest address is stored with an empty id.
        runBlocking { repository.setDeliveryAddress(Address("", street = "Rua Augusta", number = "1500", neighborhood = "Consolação",
            postalCode = "01304-001", city = "São Paulo", state = "SP", lat = -23.5580, lng = -46.6600)) }
        signIn("maria@example.com")
        // Waits until the stored address has an id starting with "adr-" while keeping the guest's
        // street.
        settle { runBlocking { repository.getDeliveryAddress() }?.let { it.id.startsWith("adr-") && it.street == "Rua Augusta" } == true }
        // the server is shared with the other test classes: Maria keeps only her seeded addresses
        val moved = runBlocking { repository.getDeliveryAddress() }!!.id
        // Removes the moved address from Maria's server account by its new id.
        server.accounts.first { it.email == "maria@example.com" }.addresses.removeIf { it.id == moved }
    }
}

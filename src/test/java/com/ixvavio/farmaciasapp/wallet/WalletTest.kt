/*
 * Robolectric tests of the wallet: listing, renaming and deleting cards, adding a card with CPF
 * validation, and adding a card during checkout. Each test runs between a server start and stop
 * and signs a user in. It opens the wallet or shopping screen through `Actions` and checks results
 * on the server account found by `account`. `fillCard` fills every add-card field, so only the CPF
 * varies between cases. `settle` polls until the server or the screen matches.
 */
package com.ixvavio.farmaciasapp.wallet

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.ixvavio.farmaciasapp.AppTestSupport.settle
import com.ixvavio.farmaciasapp.CheckoutTestSupport.app
import com.ixvavio.farmaciasapp.CheckoutTestSupport.at
import com.ixvavio.farmaciasapp.CheckoutTestSupport.click
import com.ixvavio.farmaciasapp.CheckoutTestSupport.open
import com.ixvavio.farmaciasapp.CheckoutTestSupport.pump
import com.ixvavio.farmaciasapp.CheckoutTestSupport.cart
import com.ixvavio.farmaciasapp.CheckoutTestSupport.row
import com.ixvavio.farmaciasapp.CheckoutTestSupport.server
import com.ixvavio.farmaciasapp.CheckoutTestSupport.shown
import com.ixvavio.farmaciasapp.CheckoutTestSupport.shows
import com.ixvavio.farmaciasapp.CheckoutTestSupport.signIn
import com.ixvavio.farmaciasapp.CheckoutTestSupport.startServer
import com.ixvavio.farmaciasapp.CheckoutTestSupport.stopServer
import com.ixvavio.farmaciasapp.CheckoutTestSupport.view
import com.ixvavio.farmaciasapp.HostedApplication
import com.ixvavio.farmaciasapp.R
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.wallet.view.AddCardDialog
import com.ixvavio.farmaciasapp.wallet.view.DeleteCardDialog
import com.ixvavio.farmaciasapp.core.ui.CardSection
import com.ixvavio.farmaciasapp.wallet.view.EditCardNameDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HostedApplication::class)
class WalletTest {
    @Before fun start() = startServer()
    @After fun stop() = stopServer()

    /**
     * `first` throws if no account has this email.
     */
    private fun account(email: String) = server.accounts.first { it.email == email }

    @Test
    fun walletListsTheServersCardsAndRenameAndDeleteReachTheServer() {
        signIn("maria@example.com")
        val wallet = open(Actions.openWallet(app))
        val cards = wallet.view<RecyclerView>(R.id.cardsList)
        // Waits until the list holds exactly one card before reading its row.
        settle { cards.adapter?.itemCount == 1 }
        assertTrue(cards.row(0).shows("Meu Visa"))

        cards.row(0).click(R.id.buttonEditCard)
        val rename = wallet.shown<EditCardNameDialog>().requireView()
        // Saving with the title still empty must put the empty-field error on the title's
        // TextInputLayout.
        rename.click(R.id.buttonChangeTitle)
        assertEquals(app.getString(R.string.error_empty_field), rename.findViewById<View>(R.id.editTextNewTitle).findViewById<TextInputLayout>(R.id.customInputLayout).error)
        rename.findViewById<EditText>(R.id.editTextNewTitle).setText("Cartão da casa")
        rename.click(R.id.buttonChangeTitle)
        // The rename is checked on the server account's only card, not on the screen.
        settle { account("maria@example.com").cards.single().cardName == "Cartão da casa" }

        // The list must show the new name before the delete starts, so the row holds refreshed
        // data.
        settle { cards.row(0).shows("Cartão da casa") }
        cards.row(0).click(R.id.buttonDeleteCard)
        // Deleting needs a confirm tap in DeleteCardDialog.
        wallet.shown<DeleteCardDialog>().requireView().click(R.id.btnConfirm)
        settle { account("maria@example.com").cards.isEmpty() }
    }

    /** Fills the add-card form under [form] with a valid Mastercard and the holder's [cpf]. */
    private fun fillCard(form: View, cpf: String) = mapOf(R.id.editTextCardHolderName to "JOAO PEREIRA", R.id.editTextCardNumber to "5555555555554444",
        R.id.editTextExpirationDate to "11/2031", R.id.editTextCvv to "123", R.id.editTextCardHolderCpf to cpf)
        .forEach { (id, text) -> form.findViewById<EditText>(id).setText(text) }

    @Test
    fun addingAValidCardStoresItAndAnInvalidCpfKeepsSaveOff() {
        signIn("joao@example.com")
        val wallet = open(Actions.openWallet(app))
        wallet.view<View>(R.id.buttonNewCard).performClick()
        wallet.at(R.id.addCardDialog)
        val form = wallet.view<View>(R.id.nav_container)
        // With this CPF every field is filled, yet Save must stay disabled.
        fillCard(form, "11144477736")
        // `pump` lets the form react to the new text before the button's state is read.
        pump()
        assertFalse(wallet.view<View>(R.id.buttonSave).isEnabled)
        // A CPF that differs only in its last digit enables Save.
        form.findViewById<EditText>(R.id.editTextCardHolderCpf).setText("11144477735")
        settle { wallet.view<View>(R.id.buttonSave).isEnabled }

        wallet.view<View>(R.id.buttonSave).performClick()
        // Saving returns to the wallet destination.
        wallet.at(R.id.walletDialog)
        // The server stores one card whose last four digits, "4444", end the number typed in
        // `fillCard`.
        settle { account("joao@example.com").cards.singleOrNull()?.lastFour == "4444" }
        settle { wallet.view<RecyclerView>(R.id.cardsList).adapter?.itemCount == 1 }
    }

    @Test
    fun aCardAddedFromCheckoutIsHandedBackToThePayment() {
        signIn("maria@example.com")  // her saved Visa is chosen when the payment opens
        cart(listOf(1, 101, 1001, 3))
        val shop = open(Actions.openShopping(app))
        settle { shop.view<RecyclerView>(R.id.shoppingCartItemList).adapter?.itemCount == 1 }
        // Checkout goes from cart to shipping and then to payment, with a `pump` after each move
        // so the new screen settles.
        shop.view<View>(R.id.buttonGoToShipping).performClick()
        shop.at(R.id.shippingFragment)
        pump()
        shop.view<View>(R.id.buttonGoToPayment).performClick()
        shop.at(R.id.paymentsFragment)
        pump()

        // The payment opens with the saved card ending in "1111" selected.
        settle { shop.view<CardSection>(R.id.creditCartSelection).paymentCard?.lastFourCardNumbers == "1111" }
        shop.view<View>(R.id.labelAddCard).performClick()
        // In checkout, the add-card form opens as a shown AddCardDialog instead of a wallet
        // destination.
        val form = shop.shown<AddCardDialog>().requireView()
        fillCard(form, "11144477735")
        settle { form.findViewById<View>(R.id.buttonSave).isEnabled }
        form.click(R.id.buttonSave)
        // After saving, the payment's selected card becomes the new one ending in "4444".
        settle { shop.view<CardSection>(R.id.creditCartSelection).paymentCard?.lastFourCardNumbers == "4444" }
        // The server lists the new card ahead of the saved one.
        assertEquals(listOf("4444", "1111"), account("maria@example.com").cards.map { it.lastFour })
    }
}

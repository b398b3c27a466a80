package com.ixvavio.farmaciasapp.wallet

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.ixvavio.farmaciasapp.AppTestSupport.settle
import com.ixvavio.farmaciasapp.CheckoutTestSupport.app
import com.ixvavio.farmaciasapp.CheckoutTestSupport.at
import com.ixvavio.farmaciasapp.CheckoutTestSupport.click
import com.ixvavio.farmaciasapp.CheckoutTestSupport.open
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
import com.ixvavio.farmaciasapp.wallet.view.DeleteCardDialog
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

    private fun account(email: String) = server.accounts.first { it.email == email }

    @Test
    fun walletListsTheServersCardsAndRenameAndDeleteReachTheServer() {
        signIn("maria@example.com")
        val wallet = open(Actions.openWallet(app))
        val cards = wallet.view<RecyclerView>(R.id.cardsList)
        settle { cards.adapter?.itemCount == 1 }
        assertTrue(cards.row(0).shows("Meu Visa"))

        cards.row(0).click(R.id.buttonEditCard)
        val rename = wallet.shown<EditCardNameDialog>().requireView()
        rename.click(R.id.buttonChangeTitle)
        assertEquals(app.getString(R.string.error_empty_field), rename.findViewById<View>(R.id.editTextNewTitle).findViewById<TextInputLayout>(R.id.customInputLayout).error)
        rename.findViewById<EditText>(R.id.editTextNewTitle).setText("Cartão da casa")
        rename.click(R.id.buttonChangeTitle)
        settle { account("maria@example.com").cards.single().cardName == "Cartão da casa" }

        settle { cards.row(0).shows("Cartão da casa") }
        cards.row(0).click(R.id.buttonDeleteCard)
        wallet.shown<DeleteCardDialog>().requireView().click(R.id.btnConfirm)
        settle { account("maria@example.com").cards.isEmpty() }
    }

    @Test
    fun addingAValidCardStoresItAndAnInvalidCpfKeepsSaveOff() {
        signIn("joao@example.com")
        val wallet = open(Actions.openWallet(app))
        wallet.view<View>(R.id.buttonNewCard).performClick()
        wallet.at(R.id.addCardDialog)
        fun field(id: Int, text: String) = wallet.view<EditText>(id).setText(text)
        field(R.id.editTextCardHolderName, "JOAO PEREIRA")
        field(R.id.editTextCardNumber, "5555555555554444")
        field(R.id.editTextExpirationDate, "11/2031")
        field(R.id.editTextCvv, "123")
        field(R.id.editTextCardHolderCpf, "11144477736")
        settle { wallet.view<View>(R.id.buttonSave) != null }
        assertFalse(wallet.view<View>(R.id.buttonSave).isEnabled)
        field(R.id.editTextCardHolderCpf, "11144477735")
        settle { wallet.view<View>(R.id.buttonSave).isEnabled }

        wallet.view<View>(R.id.buttonSave).performClick()
        wallet.at(R.id.walletDialog)
        settle { account("joao@example.com").cards.singleOrNull()?.lastFour == "4444" }
        settle { wallet.view<RecyclerView>(R.id.cardsList).adapter?.itemCount == 1 }
    }
}

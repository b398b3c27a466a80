package com.ixvavio.farmaciasapp.shopping

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.AppTestSupport
import com.ixvavio.farmaciasapp.AppTestSupport.settle
import com.ixvavio.farmaciasapp.CheckoutTestSupport.cart
import com.ixvavio.farmaciasapp.CheckoutTestSupport.click
import com.ixvavio.farmaciasapp.CheckoutTestSupport.open
import com.ixvavio.farmaciasapp.CheckoutTestSupport.app
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.CheckoutTestSupport.row
import com.ixvavio.farmaciasapp.CheckoutTestSupport.serverCart
import com.ixvavio.farmaciasapp.CheckoutTestSupport.shown
import com.ixvavio.farmaciasapp.CheckoutTestSupport.signIn
import com.ixvavio.farmaciasapp.CheckoutTestSupport.view
import com.ixvavio.farmaciasapp.HostedApplication
import com.ixvavio.farmaciasapp.R
import com.ixvavio.farmaciasapp.core.dialog.CentralizedDialog
import com.ixvavio.farmaciasapp.core.ui.Label
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HostedApplication::class)
class ShoppingCartTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() { AppTestSupport.server }
    }

    @Test
    fun cartShowsTheServerCartsAndQuantityAndDeleteReachTheServer() {
        signIn("joao@example.com")
        cart(listOf(1, 101, 1001, 2), listOf(2, 108, 2004, 1))
        val home = open(Actions.openShopping(app))
        val list = home.view<RecyclerView>(R.id.shoppingCartItemList)
        settle { list.adapter?.itemCount == 2 }

        val paulista = list.row(0)
        assertEquals("Farmácia Paulista", paulista.findViewById<Label>(R.id.labelShoppingPharmacyName).text)
        assertEquals("R\$\u00a017,80", paulista.findViewById<Label>(R.id.labelTotalOrderPrice).text.toString())
        paulista.findViewById<RecyclerView>(R.id.recyclerViewShoppingCartOrderItems).row(0).click(R.id.buttonIncrement)
        settle { serverCart()?.carts?.first { it.pharmacy.id == 1L }?.products?.first()?.quantity == 3 }

        list.row(1).click(R.id.imageViewDeletePharmacy)
        home.shown<CentralizedDialog>().requireView().click(R.id.buttonConfirm)
        settle { serverCart()?.carts?.map { it.pharmacy.id } == listOf(1L) }
    }
}

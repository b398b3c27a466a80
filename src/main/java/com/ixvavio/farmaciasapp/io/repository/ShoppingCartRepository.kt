/*
 * Declares the shopping cart contract for the server cart, cart alternatives, a checkout in
 * several steps and a locally stored cart. Cart edits take an offer id and return the updated
 * cart. From startCheckout on, every checkout call takes the shoppingCartId and returns either a
 * CheckoutSummary or the options to choose from. The factory combines the remote verifier, the
 * Retrofit cart service and two DAOs from DatabaseInitializer, one for the local cart and one for
 * the user.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.common.DatabaseInitializer
import com.ixvavio.farmaciasapp.io.common.RemoteApiVerifier
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.io.model.CheckoutSummary
import com.ixvavio.farmaciasapp.io.model.InstallmentOption
import com.ixvavio.farmaciasapp.io.model.LocalShoppingCart
import com.ixvavio.farmaciasapp.io.model.PaymentMethod
import com.ixvavio.farmaciasapp.io.model.PickupWarehouse
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartAlternative

/**
 * Every member is a suspend function, so callers need a coroutine; setPaymentMethod leaves the
 * card id and the change value null unless the caller gives them.
 */
interface ShoppingCartRepository {

    suspend fun getShoppingCart(): ShoppingCart?

    suspend fun deleteShoppingCart()
    /**
     * Each cart call gives null when there is no local cart or the request gives no body.
     */
    suspend fun addShoppingCartOffer(offerId: Long, quantity: Int): ShoppingCart?
    suspend fun deleteOffer(offerId: Long): ShoppingCart?
    suspend fun updateOfferQuantity(offerId: Long, quantity: Int): ShoppingCart?
    suspend fun getShoppingCartAlternatives(): List<ShoppingCartAlternative>?
    /**
     * This step and the later checkout steps for the same shoppingCartId give null when the
     * request gives no body.
     */
    suspend fun startCheckout(shoppingCartId: Long): CheckoutSummary?

    suspend fun setPickupOption(
        shoppingCartId: Long,
        warehouseId: Long,
        name: String,
        document: String
    ): CheckoutSummary?

    suspend fun getPickupOptions(shoppingCartId: Long): List<PickupWarehouse>?
    suspend fun getPaymentMethods(shoppingCartId: Long): List<PaymentMethod>?
    suspend fun setPaymentMethod(
        shoppingCartId: Long,
        methodId: Int,
        userCreditCardId: Long? = null,
        changeValue: Int? = null
    ): CheckoutSummary?
    suspend fun getInstallmentOptions(shoppingCartId: Long): InstallmentOption?
    suspend fun setInstallment(shoppingCartId: Long, installment: Int): CheckoutSummary?
    suspend fun proceedCheckout(shoppingCartId: Long): CheckoutSummary?
    suspend fun getLocalShoppingCart(): LocalShoppingCart?
    suspend fun deleteLocalShoppingCart()
    /**
     * The return type is nullable, as in getLocalShoppingCart, so callers handle a missing local
     * cart the same way after adding to it.
     */
    suspend fun addLocalShoppingCart(id: Long, quantity: Int): LocalShoppingCart  ?

    companion object {
        // This factory also takes the local cart and user DAOs from DatabaseInitializer, so one
        // implementation works with local storage as well as with the remote service.
        fun create(): ShoppingCartRepositoryImpl = ShoppingCartRepositoryImpl(
            apiVerifier = RemoteApiVerifier,
            localShoppingCartDAO = DatabaseInitializer.localShoppingCartDao(),
            shoppingCartService = RetrofitInitializer.shoppingCartService(),
            userDao = DatabaseInitializer.userDao()
        )
    }
}

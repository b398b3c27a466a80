/*
 * Keeps one locally stored cart record (an id and a quantity) and uses its id for remote shopping
 * cart calls, each wrapped in the inherited http helper. Most cart operations read the local
 * record first and return null when it is missing. They also return null when the http result is
 * null, because the result is unwrapped with safe calls. Checkout steps take the cart id as a
 * parameter instead of reading it locally. Adding an offer without a local record first creates a
 * remote cart for the user and stores it. Finishing checkout clears the local record.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.api.ShoppingCartService
import com.ixvavio.farmaciasapp.io.common.ApiVerifier
import com.ixvavio.farmaciasapp.io.common.Repository
import com.ixvavio.farmaciasapp.io.dao.LocalShoppingCartDAO
import com.ixvavio.farmaciasapp.io.dao.UserDAO
import com.ixvavio.farmaciasapp.io.model.CheckoutSummary
import com.ixvavio.farmaciasapp.io.model.LocalShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCart

class ShoppingCartRepositoryImpl(
    apiVerifier: ApiVerifier,
    private val localShoppingCartDAO: LocalShoppingCartDAO,
    internal val shoppingCartService: ShoppingCartService,
    private val userDao: UserDAO
) : Repository(apiVerifier),
    ShoppingCartRepository {

    override suspend fun addLocalShoppingCart(
        id: Long,
        quantity: Int,
    ): LocalShoppingCart {
        val localShoppingCart = LocalShoppingCart(
            id,
            quantity
        )
        // Clearing first leaves the new record as the only stored cart, replacing any earlier one.
        localShoppingCartDAO.deleteLocalShoppingCart()
        localShoppingCartDAO.insertLocalShoppingCart(localShoppingCart)
        return localShoppingCart
    }

    override suspend fun getShoppingCart(): ShoppingCart? =
        localShoppingCartDAO.getLocalShoppingCart()?.run {
            // Inside run the local cart is the receiver, so id is its id.
            http { shoppingCartService.getShoppingCart(id) }?.shoppingCart
        }

    override suspend fun deleteShoppingCart() {
        localShoppingCartDAO.getLocalShoppingCart()?.let {
            http { shoppingCartService.deleteShoppingCart(it.id) }
            // Runs after the remote delete whatever http returned, so the local record is gone
            // even if the remote call failed.
            localShoppingCartDAO.deleteLocalShoppingCart()
        }
    }

    override suspend fun deleteOffer(offerId: Long): ShoppingCart? =
        localShoppingCartDAO.getLocalShoppingCart()?.run {
            // Inside run, this is the local cart, so the repository itself has to be passed with
            // the labelled this.
            http { deleteOfferFromCart(this@ShoppingCartRepositoryImpl, this, offerId) }?.shoppingCart
        }

    override suspend fun updateOfferQuantity(
        offerId: Long,
        quantity: Int
    ): ShoppingCart? =
        localShoppingCartDAO.getLocalShoppingCart()?.run {
            http { updateOfferQuantityInCart(this@ShoppingCartRepositoryImpl, this, offerId, quantity) }?.shoppingCart
        }

    override suspend fun getLocalShoppingCart(): LocalShoppingCart? =
        localShoppingCartDAO.getLocalShoppingCart()

    override suspend fun deleteLocalShoppingCart() {
        localShoppingCartDAO.deleteLocalShoppingCart()
    }

    override suspend fun addShoppingCartOffer(
        offerId: Long,
        quantity: Int,
    ): ShoppingCart? =
        // Without a local cart, a new remote cart is created for the user and stored locally first
        (localShoppingCartDAO.getLocalShoppingCart() ?: userDao.getUser().let { user ->
            http { createShoppingCartForUser(this, user) }?.shoppingCart?.let {
                // The local quantity is the sum of the new cart's item quantities, e.g. items of 2
                // and 3 give 5, and no items give 0. The non-null assertion throws if the created
                // cart has no id.
                LocalShoppingCart(
                    it.id!!,
                    it.items.orEmpty().sumBy { item -> item.quantity },
                ).also { localShoppingCart ->
                    localShoppingCartDAO.deleteLocalShoppingCart()
                    localShoppingCartDAO.insertLocalShoppingCart(localShoppingCart)
                }
            }
        })?.run {
            // Runs with either the existing local cart or the one just created. If creating the
            // remote cart gave null, nothing is added and the whole call returns null.
            http { addShoppingCartOfferCart(this@ShoppingCartRepositoryImpl, this, offerId, quantity) }?.shoppingCart
        }

    override suspend fun getShoppingCartAlternatives() =
        localShoppingCartDAO.getLocalShoppingCart()?.run {
            http { fetchShoppingCartAlternatives(this@ShoppingCartRepositoryImpl, this) }?.shoppingCartAlternatives
        }

    override suspend fun startCheckout(shoppingCartId: Long) =
        http { shoppingCartService.startCheckout(shoppingCartId) }?.checkoutSummary

    override suspend fun getPaymentMethods(shoppingCartId: Long) =
        http { shoppingCartService.getPaymentMethods(shoppingCartId) }?.paymentMethods

    override suspend fun setPaymentMethod(
        shoppingCartId: Long,
        methodId: Int,
        userCreditCardId: Long?,
        changeValue: Int?,
    ) =
        http {
            shoppingCartService.setPaymentMethod(
                shoppingCartId,
                methodId,
                userCreditCardId,
                changeValue
            )
        }?.checkoutSummary

    override suspend fun getInstallmentOptions(shoppingCartId: Long) =
        http { shoppingCartService.getInstallmentOptions(shoppingCartId) }?.installmentOption

    override suspend fun setInstallment(
        shoppingCartId: Long, installment: Int,
    ) = http {
        shoppingCartService.setInstallment(
            shoppingCartId, installment
        )
    }?.checkoutSummary

    override suspend fun proceedCheckout(shoppingCartId: Long): CheckoutSummary? {
        val checkoutSummary = http { shoppingCartService.proccedCheckout(shoppingCartId) }?.checkoutSummary
        // The local record is cleared even when the checkout response is null, so a failed
        // checkout also drops the local cart.
        deleteLocalShoppingCart()
        return checkoutSummary
    }

    override suspend fun getPickupOptions(shoppingCartId: Long) =
        http { shoppingCartService.getPickupOptions(shoppingCartId) }?.pickupWarehouses

    override suspend fun setPickupOption(
        shoppingCartId: Long,
        warehouseId: Long,
        name: String,
        document: String
    ): CheckoutSummary? =
        http {
            shoppingCartService.setPickupOption(
                shoppingCartId,
                warehouseId,
                name,
                document
            )
        }?.checkoutSummary
}

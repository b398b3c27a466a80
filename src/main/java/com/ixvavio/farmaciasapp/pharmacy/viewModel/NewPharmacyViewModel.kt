/*
 * Drives a pharmacy store screen: each public method runs one withLoading block that calls a
 * repository and writes the result into the observable fields of the shared NewPharmacyState,
 * which views read. Store, store-list, landing-page and cart calls route progress and errors to
 * state.loading and state.exception, and cart changes also pass state.paymentMethodException. A
 * cart change logs analytics, updates the cart through OrderRepository, publishes the returned
 * cart to state and then sends a change-cart event with the current user. The favorite and
 * analytics calls read the cached cart to report whether it holds more than one store cart.
 */
package com.ixvavio.farmaciasapp.pharmacy.viewModel

import android.content.Context
import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.io.model.UserLinx
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepository
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import com.ixvavio.farmaciasapp.io.repository.EventRepository
import com.ixvavio.farmaciasapp.io.repository.OrderRepository
import com.ixvavio.farmaciasapp.io.repository.SearchRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import kotlinx.coroutines.Job

/**
 * Every repository defaults to its create() factory but can be passed in, and state is public so
 * the screen observes the same instance that these methods write.
 */
class NewPharmacyViewModel(
  private val searchRepository: SearchRepository = SearchRepository.create(),
  private val deliveryAddressRepository: DeliveryAddressRepository = DeliveryAddressRepository.create(),
  private val orderRepository: OrderRepository = OrderRepository.create(),
  private val eventRepository: EventRepository = EventRepository.create(),
  private val analyticsRepository: AnalyticsRepository = AnalyticsRepository.create(),

  private val userRepository: UserRepository = UserRepository.create(),
  val state: NewPharmacyState = NewPharmacyState()
): ViewModel() {

  fun getUser() = withLoading {
    state.user.value = userRepository.getCurrentUser()
  }

  fun getDeliveryAddress() = withLoading {
    state.deliveryAddress.value = deliveryAddressRepository.getDeliveryAddress()
  }

  fun setDeliveryAddress(userAddress: Address) = withLoading {
    state.newAddress.value = deliveryAddressRepository.setDeliveryAddress(userAddress)
  }

  fun getStore(id: Long) = withLoading(
    loading = state.loading,
    exception = state.exception
  ) {
    val api = searchRepository.getStore(id)

    // A null lookup result sets lastStoreId to null, clearing the previous id rather than keeping
    // it.
    state.lastStoreId.value = api?.id
    state.storeDetails.value = api
  }

  fun getStores(filters: Map<String, String>) = withLoading(
    loading = state.loading,
    exception = state.exception
  ) {
    state.stores.value = searchRepository.getStores(filters)?.pharmacies
  }

  fun getPharmacyLandingPage(pharmacySlug: String) = withLoading(
    loading = state.loading,
    exception = state.exception
  ) {
    val api = searchRepository.getPageBySlug(pharmacySlug)
    // Unlike the other writes this uses postValue, so the update is queued, and a missing page
    // becomes an empty list so observers always get a list.
    state.landingPageItems.postValue(api?.components ?: listOf())
  }

  fun getShoppingCart() = withLoading(
    loading = state.loading,
    exception = state.exception
  ) {
    state.shoppingCart.value = orderRepository.getShoppingCart()
  }

  fun updateOfferQuantity(
    shoppingCartItem: ShoppingCartItem,
    pharmacyId: Long,
    quantity: Int,
    context: Context,
    callback: () -> Unit
  ) = withLoading(
    loading = state.loading,
    exception = state.exception,
    paymentMethodException = state.paymentMethodException
  ) {
    // log a single added or removed unit depending on whether the quantity grew or shrank
    if (quantity > shoppingCartItem.quantity) {
      analyticsRepository.logAddToCart("BRL", shoppingCartItem, 1, context)
    } else if (quantity < shoppingCartItem.quantity) {
      // The comparison uses the item's quantity before the update, so going from 3 to 1 still logs
      // one removed unit, and an equal quantity logs nothing.
      analyticsRepository.logRemoveFromCart("BRL", shoppingCartItem, 1, context)
    }
    val updateCart = orderRepository.updateShoppingCartOfferQuantity(pharmacyId, shoppingCartItem.productId.toLong(), shoppingCartItem.offerId.toLong(), quantity)
    state.shoppingCart.value = updateCart
    // The event is sent only when the repository returns a cart, and callback runs after the state
    // write whether or not the cart is null, unless an earlier call throws.
    if (updateCart != null) { sendEventChanceCart(updateCart) }
    callback()
  }

  fun addOffer(
    context: Context,
    quantity: Int,
    productId: Long,
    offerId: Long,
    pharmacyId: Long,
    callback: (() -> Unit)? = null
  ) = withLoading(
    loading = state.loading,
    exception = state.exception,
    paymentMethodException = state.paymentMethodException
  ) {
    val cart = orderRepository.updateShoppingCartOfferQuantity(pharmacyId, productId, offerId, quantity)
    if (cart != null) { sendEventChanceCart(cart) }

    // Finds the product in the returned cart of this pharmacy and logs it with the requested
    // quantity; if either the pharmacy or the product is not found, nothing is logged.
    cart?.carts?.firstOrNull { it.pharmacy.id == pharmacyId }?.products?.firstOrNull { it.productId.toLong() == productId }?.also {
      analyticsRepository.logAddToCart("BRL", it, quantity, context)
    }

    state.shoppingCart.value = cart
    callback?.invoke()
  }

  fun changeStoreFavorite(favorite: Boolean, storeId: Long) =
    withLoading(exception = state.exception) {
      // orZero turns a missing cart into 0, so an unloaded cart reports "false", while two store
      // carts report "true".
      val multipleCarts = (state.shoppingCart.value?.carts?.size.orZero() > 1).toString()
      searchRepository.changeStoreFavorite(
        favorite = favorite,
        storeId = storeId,
        multiStore = multipleCarts
      )
    }

  fun sendFirebaseEvent(key: String, storeId: Long, params: Pair<String, String>? = null) =
    withLoading {
      val multipleCarts = (state.shoppingCart.value?.carts?.size.orZero() > 1).toString()
      // The user is looked up on each event, and orEmpty supplies a value when no user is
      // returned.
      val userId = userRepository.getCurrentUser()?.id.orEmpty()
      analyticsRepository.navigationalPayload(
        key = key,
        storeId = storeId,
        multiStore = multipleCarts,
        userId = userId,
        params = params
      )
    }

  fun sendFirebaseNoPayloadEvent(key: String) =
    withLoading {
      analyticsRepository.noPayloadEvent(key = key)
    }

  /**
   * Wrapped in its own withLoading call; the user is fetched again, and email and id are passed
   * through even when they are null.
   */
  private fun sendEventChanceCart(shoppingCart: ShoppingCart) = withLoading{
    val currentUser = userRepository.getCurrentUser()
    val userLinx = UserLinx(email = currentUser?.email, id = currentUser?.id)
    eventRepository.sendEventChangeCart(
      shoppingCart = shoppingCart,
      user = userLinx
    )
  }
}

/*
 * Drives a product detail screen by loading a product and deriving from it the selected offer,
 * warehouse, pharmacy and related offers, all published through the shared ProductDetailState.
 * onChangeProductId is the entry point: it fetches the product, then passes the offer chosen
 * inside the product to setSelectedOffer and the matching warehouse to setSelectedWareHouse before
 * logging a view event. Every public action except setSelectedWareHouse runs its body through
 * withLoading and returns the resulting Job. Cart additions and analytics read selections left in
 * state by earlier calls, so they depend on a product having been loaded first.
 */
package com.ixvavio.farmaciasapp.product.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.Offer
import com.ixvavio.farmaciasapp.io.model.OfferProduct
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import com.ixvavio.farmaciasapp.io.model.Warehouse
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepository
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import com.ixvavio.farmaciasapp.io.repository.PharmacyRepository
import com.ixvavio.farmaciasapp.io.repository.SearchRepository
import com.ixvavio.farmaciasapp.io.repository.ShoppingCartRepository
import com.ixvavio.farmaciasapp.product.R
import kotlinx.coroutines.Job

class ProductDetailViewModel(
    private val searchRepository: SearchRepository = SearchRepository.create(),
    private val shoppingCartRepository: ShoppingCartRepository = ShoppingCartRepository.create(),
    private val deliveryAddressRepository: DeliveryAddressRepository = DeliveryAddressRepository.create(),
    private val pharmacyRepository: PharmacyRepository = PharmacyRepository.create(),
    private val analyticsRepository: AnalyticsRepository = AnalyticsRepository.create(),
    val state: ProductDetailState = ProductDetailState()
) : ViewModel() {

    /**
     * setSelectedOffer reads productId and type to request related offers. Until onChangeProductId
     * loads a product, they keep 0 and an empty string.
     */
    var productId: Long = 0
    var type: String = ""

    private fun getSelectedOffer(): Offer? {
        // The product carries only ids for its selection. A product that is not an OfferProduct
        // yields null here, so no offer is selected.
        val selectedOfferId = (state.product.value as? OfferProduct)?.selectedOfferId
        return (state.product.value as? OfferProduct)?.offers?.find { it.id == selectedOfferId }
    }

    private fun getSelectedWareHouse(): Warehouse? {
        val selectedWarehouseId = (state.product.value as? OfferProduct)?.selectedWarehouseId
        val selectedOffer = getSelectedOffer()

        // The warehouse is searched only inside the selected offer. A warehouse id from another
        // offer, or a missing offer, gives null.
        return selectedOffer?.warehouses?.find { it.id == selectedWarehouseId }
    }

    fun onChangeProductId(
        type: String,
        productId: Long,
        force: Boolean = false,
        searchResourceId: String? = null,
        pharmacyId: Long? = null
    ): Job = withLoading(state.loading, state.exception) {
        // Unless force is true, a call made after any product is loaded ignores the new type and
        // productId and keeps the current product.
        if ((state.product.value != null && !force)) {
            // Product already loaded: re-emit the current values so observers refresh
            state.product.value = state.product.value
            state.selectedOffer.value = state.selectedOffer.value
            state.selectedWarehouse.value = state.selectedWarehouse.value
            state.shoppingCart.value = state.shoppingCart.value
            state.searchOffers.value = state.searchOffers.value
            state.deliveryAddress.value = state.deliveryAddress.value
            state.selectedPharmacy.value = state.selectedPharmacy.value
            return@withLoading
        }

        // These are stored before setSelectedOffer is called below, because it uses them for the
        // related-offers query.
        this.productId = productId
        this.type = type
        getDeliveryAddress()
        state.product.value =
            searchRepository.getProductDetail(type, productId, searchResourceId, pharmacyId)

        val offer = getSelectedOffer()
        setSelectedOffer(offer)
        setSelectedWareHouse(getSelectedWareHouse(), offer?.id)
        logViewItem()
    }

    fun getShoppingCart(): Job = withLoading {
        state.shoppingCart.value = shoppingCartRepository.getShoppingCart()
    }

    fun setSelectedOffer(offer: Offer?): Job = withLoading(state.loading, state.exception) {
        state.selectedOffer.value = offer
        // A null offer clears only the selection. The previously set pharmacy and related offers
        // stay in state.
        if (offer == null) return@withLoading

        val pharmacy = pharmacyRepository.getPharmacy(offer.pharmacy.id)
        state.selectedPharmacy.value = pharmacy

        state.searchOffers.value =
            searchRepository.getRelatedOffers(productId, type, pharmacy?.id)
    }

    fun setSelectedWareHouse(warehouse: Warehouse?, idOffer: Long?) {
        // The copy tags the warehouse with the offer it was chosen under. A null warehouse clears
        // the selection.
        state.selectedWarehouse.value = warehouse?.copy(idOffer = idOffer)
    }

    fun addOffer(quantity: Int): Job = withLoading(state.loading, state.exception) {
        // Without a selected offer, nothing is added to the cart and no analytics are sent.
        val offer = state.selectedOffer.value ?: return@withLoading
        val shoppingCart = shoppingCartRepository.addShoppingCartOffer(
            offer.id,
            quantity
        )

        // This is logged only after the cart call returns. The currency is fixed to "BRL", and the
        // price comes from the selected warehouse's stock, which may be null.
        analyticsRepository.logAddToCart(
            "BRL",
            state.selectedOffer.value?.id,
            quantity,
            state.product.value?.name,
            state.selectedWarehouse.value?.stock?.price
        )

        state.shoppingCart.value = shoppingCart
        state.message.value = Event(R.string.label_messages_products_added_to_cart)
    }

    fun getDeliveryAddress(): Job = withLoading(state.loading, state.exception) {
        state.deliveryAddress.value = deliveryAddressRepository.getDeliveryAddress()
    }

    fun logViewItem(): Job = withLoading {
        analyticsRepository.logViewItem(
            "BRL",
            state.selectedOffer.value?.id,
            state.selectedWarehouse.value?.id,
            state.product.value?.name,
            state.selectedWarehouse.value?.stock?.price
        )
    }

    /**
     * The pharmacy goes to the caller's callback instead of into state, so selectedPharmacy is
     * left unchanged.
     */
    fun getPharmacy(id: Long, callback: (Pharmacy?) -> Unit): Job = withLoading {
        callback(pharmacyRepository.getPharmacy(id))
    }

}

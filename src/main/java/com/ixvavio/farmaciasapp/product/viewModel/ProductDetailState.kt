/*
 * Groups the observable state of the product detail screen in one object. The product, the offer,
 * the pharmacy, the warehouse, the search, the cart and the address are held as lasting
 * MutableLiveData values. Loading flags, exceptions and integer messages go through
 * SingleLiveEvent holders of Event wrappers instead.
 */
package com.ixvavio.farmaciasapp.product.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.Offer
import com.ixvavio.farmaciasapp.io.model.OfferProduct
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import com.ixvavio.farmaciasapp.io.model.SearchOffer
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.Warehouse

/**
 * Every field defaults to a new empty holder. Because copy() copies references, a copied state
 * shares these same holder instances with the original.
 */
data class ProductDetailState(
    val product: MutableLiveData<OfferProduct> = MutableLiveData(),
    val selectedOffer: MutableLiveData<Offer> = MutableLiveData(),
    val selectedPharmacy: MutableLiveData<Pharmacy> = MutableLiveData(),
    val warehousePharmacy: MutableLiveData<Pharmacy> = MutableLiveData(),
    val selectedWarehouse: MutableLiveData<Warehouse> = MutableLiveData(),
    val searchOffers: MutableLiveData<SearchOffer> = MutableLiveData(),
    val shoppingCart: MutableLiveData<ShoppingCart> = MutableLiveData(),
    val deliveryAddress: MutableLiveData<Address> = MutableLiveData(),
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
    val message: SingleLiveEvent<Event<Int>> = SingleLiveEvent()
)

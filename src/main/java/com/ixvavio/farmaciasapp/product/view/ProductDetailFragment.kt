/*
 * Shows one product's detail screen: image, title, tags, price and discount, delivery information,
 * quantity picker, add-to-cart button and a grid of related offers. In onCreate it takes a
 * ProductDetailViewModel scoped to the host activity and registers one observer per state
 * LiveData; each observer rewrites its part of the inflated view whenever that value changes.
 * onViewCreated wires the buttons and then passes the arguments to the view model, which starts
 * the load. The product observer picks the first offer, and the offer, warehouse and cart
 * observers each recompute the quantity picker limits through setMaxAvailable. The observers and
 * click handlers reach the layout through view!!, so they rely on running only while the view
 * exists.
 */
package com.ixvavio.farmaciasapp.product.view

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.dialog.MessageDialog
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.ui.Badge
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.OfferView
import com.ixvavio.farmaciasapp.core.ui.QuantityPicker
import com.ixvavio.farmaciasapp.core.ui.TagList
import com.ixvavio.farmaciasapp.core.ui.TagView
import com.ixvavio.farmaciasapp.core.ui.TextLink
import com.ixvavio.farmaciasapp.core.ui.Tooltip
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.openUrl
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.core.ui.shareUrl
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.Offer
import com.ixvavio.farmaciasapp.io.model.OfferProduct
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import com.ixvavio.farmaciasapp.io.model.SearchOffer
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.Tag
import com.ixvavio.farmaciasapp.io.model.Warehouse
import com.ixvavio.farmaciasapp.product.R
import com.ixvavio.farmaciasapp.product.adapter.RelatedProductsAdapter
import com.ixvavio.farmaciasapp.product.viewModel.ProductDetailViewModel
import com.squareup.picasso.Picasso

/**
 * Implements RelatedProductsAdapter.AdapterListener so that clicks on related offers land in
 * onRelatedOfferClicked, which reloads this same screen with another product.
 */
class ProductDetailFragment : Fragment(), RelatedProductsAdapter.AdapterListener {

    /**
     * Assigned only in setupViewModel, from the host activity's ViewModelProviders, so any other
     * fragment that asks the same activity for this class gets the same instance and the same
     * state.
     */
    lateinit var productDetailViewModel: ProductDetailViewModel

    /**
     * Read from the arguments in setupInitData and passed again when a related offer is opened, so
     * every reload stays tied to the same search.
     */
    private var searchResourceId: String? = null
    /**
     * Holds the last scheduled "hide tooltip" task, so it can be cancelled before a new one is
     * posted and when the view is destroyed.
     */
    var tooltipRunnable: Runnable? = null
    /**
     * A Handler built with no arguments uses the looper of the thread that creates the fragment,
     * so the tooltip tasks run on that thread.
     */
    val tooltipHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observers are set up here rather than in onViewCreated, so they are registered once
        // per fragment instance and not once per created view.
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_product_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every setup call below reads the view through view!!, which only works here, after
        // onCreateView has returned the layout.
        setupActionBar(titleString = "PRODUTO")
        setupButtonSelectOffer()
        setupButtonShareOffer()
        setupButtonAddShoppingCart()
        setupButtonShoppingCart()
        setupButtonLeafletContainer()
        // Runs after the button setup, so the load it starts in the view model finds the listeners
        // already in place.
        setupInitData()
        view.findViewById<Badge>(R.id.badgeShoppingCart).setRedBackground(true)
        val displayMetrics = activity?.resources?.configuration
        val screenWidth = displayMetrics?.screenWidthDp ?: 0
        // screenWidthDp is in dp, so the tooltip arrow sits 87 dp from the right edge. For
        // example, a 360 dp wide screen gives an offset of 273. Without an activity the width is 0
        // and the offset becomes -87.
        view.findViewById<Tooltip>(R.id.tooltipProductAdded).arrowOffset = screenWidth - 87
        view.findViewById<Badge>(R.id.badgeBuyBox).setRedBackground(true)
    }

    override fun onResume() {
        super.onResume()
        // Reloads the cart on every resume, for example after returning from the shopping screen,
        // so the badge and the maximum quantity follow changes made elsewhere.
        productDetailViewModel.getShoppingCart()
    }

    private fun setupInitData(){
        arguments?.let {
            searchResourceId = it.getString("SEARCH_RESOURCE_ID")
            // PRODUCT_TYPE must be present, because the !! throws if it is missing. PRODUCT_ID
            // falls back to 0 when absent, since getLong returns 0 for a missing key.
            val productType = it.getString("PRODUCT_TYPE")!!
            val productId = it.getLong("PRODUCT_ID")
            // Passes false in the fourth argument, while onRelatedOfferClicked passes true and
            // also a pharmacy id.
            productDetailViewModel.onChangeProductId(productType, productId, false, searchResourceId)
        }

    }



    private fun setupViewModel(){
        // Needs the fragment to be attached. Without an activity the lateinit property stays
        // unset, and the first observe call below throws UninitializedPropertyAccessException.
        activity?.let {
            productDetailViewModel = ViewModelProviders
                .of(it)
                .get(ProductDetailViewModel::class.java)
        }

        // Each observer uses the fragment itself as lifecycle owner, so it receives values only
        // while the fragment is at least started and is removed when the fragment is destroyed.
        productDetailViewModel.state.loading.observe(this, loadingObserver(this, R.id.loading_view))
        productDetailViewModel.state.exception.observe(this, errorObserver(this))
        productDetailViewModel.state.message.observe(this, tooltipObserver())
        productDetailViewModel.state.product.observe(this, productObserver())
        productDetailViewModel.state.selectedOffer.observe(this, selectedOfferObserver())
        productDetailViewModel.state.selectedPharmacy.observe(this, selectedPharmacyObserver())
        productDetailViewModel.state.selectedWarehouse.observe(this, selectedWarehouseObserver())
        productDetailViewModel.state.searchOffers.observe(this, searchOfferObserver())
        productDetailViewModel.state.shoppingCart.observe(this, shoppingCartObserver())
        productDetailViewModel.state.deliveryAddress.observe(this, deliveryAddressObserver())
    }

    override fun onDestroyView() {
        // Cancels a pending hide task, so it does not run against the tooltip of a view that has
        // just been torn down.
        tooltipRunnable?.let {
            tooltipHandler.removeCallbacks(it)
        }

        super.onDestroyView()
    }

    /**
     * Any non-null event shows the "product added" tooltip; the event's payload is never read
     * here.
     */
    private fun tooltipObserver(): Observer<Event<Int>?>{
        return object: Observer<Event<Int>?> {
            override fun onChanged(event: Event<Int>?) {
                if (event == null) return
                val tooltip = view!!.findViewById<Tooltip>(R.id.tooltipProductAdded)
                tooltip.visibility = View.VISIBLE
                // Cancelling the earlier task restarts the timer. With messages at 0 s and 2 s,
                // the tooltip hides at 5 s instead of at 3 s.
                tooltipRunnable?.let {
                    tooltipHandler.removeCallbacks(it)
                }
                // Hide the tooltip again after a short delay
                val runnable = Runnable { tooltip.visibility = View.GONE }
                tooltipRunnable = runnable
                tooltipHandler.postDelayed(runnable, 3000)
            }
        }
    }

    /**
     * Null addresses are ignored, so the label keeps its last text.
     */
    private fun deliveryAddressObserver(): Observer<Address?>{
        return (object: Observer<Address?> {
            override fun onChanged(address: Address?) {
                if (address == null) return
                val label = view!!.findViewById<Label>(R.id.labelProductDetailAddressDescription)

                // Missing number, neighborhood, city or state become empty text, but their
                // separators stay. For example, street "Rua A", no number, "Centro", "X", "SP"
                // gives "Rua A, , Centro, X - SP". The complement is added only when it is not
                // blank.
                label.text = "${address.street}, ${address.number ?: ""}, ${address.neighborhood ?: ""}, ${address.city ?: ""} - ${address.state ?: ""}${if(address.complement.isNullOrBlank()) "" else ", ${address.complement}"}"


            }

        })
    }

    /**
     * Purchase is allowed only when purchaseMobile is non-zero. A missing product, visibilities
     * object or field counts as 0, so before the product loads this returns true.
     */
    fun isProhibited(): Boolean{
        return (productDetailViewModel.state.product.value?.visibilities?.purchaseMobile ?: 0) == 0
    }

    private fun shoppingCartObserver(): Observer<ShoppingCart?>{
        return object: Observer<ShoppingCart?> {
            override fun onChanged(shoppingCart: ShoppingCart?) {
                // A null cart, null items or an empty list all hide the badge.
                if(shoppingCart?.items != null && shoppingCart.items.isNotEmpty()){
                    // The badge shows total units, not distinct lines. Items with quantities 2 and
                    // 3 show 5.
                    val qtdItens = shoppingCart.items.map { it.quantity }.sum()
                    view!!.findViewById<Badge>(R.id.badgeShoppingCart).visibility = View.VISIBLE
                    view!!.findViewById<Badge>(R.id.badgeShoppingCart).number = qtdItens
                } else {
                    view!!.findViewById<Badge>(R.id.badgeShoppingCart).visibility = View.GONE
                }

                // A cart change alters how many more units may be added, so the picker limits are
                // recomputed from the current state values.
                setMaxAvailable(
                        productDetailViewModel.state.selectedWarehouse.value,
                        productDetailViewModel.state.selectedOffer.value,
                        productDetailViewModel.state.shoppingCart.value
                )
            }
        }
    }

    private fun searchOfferObserver(): Observer<SearchOffer?>{
        return (object: Observer<SearchOffer?> {
            override fun onChanged(searchOffer: SearchOffer?) {
                // The related section, list and title together, is shown only when there is at
                // least one related offer.
                if (searchOffer?.data != null && searchOffer.data.isNotEmpty()) {
                    renderRelatedOffers(searchOffer.data)
                    view!!.findViewById<LinearLayout>(R.id.relatedProductsList).visibility = View.VISIBLE
                    view!!.findViewById<Label>(R.id.labelRelatedProducts).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<LinearLayout>(R.id.relatedProductsList).visibility = View.GONE
                    view!!.findViewById<Label>(R.id.labelRelatedProducts).visibility = View.GONE
                }
            }
        })
    }


    /**
     * Lays out two offers per row. For five offers the rows hold (0,1), (2,3) and (4, empty).
     */
    private fun renderRelatedOffers(offers: List<OfferProduct>) {
        view!!.findViewById<LinearLayout>(R.id.relatedProductsList).visibility = View.VISIBLE
        // Clearing first means a new emission replaces the grid instead of adding rows under the
        // old ones.
        view!!.findViewById<LinearLayout>(R.id.relatedProductsList).removeAllViews()
        offers.forEachIndexed{ index, offer ->
            if (index % 2 == 0) {
                val linearLayout = LayoutInflater.from(context).inflate(R.layout.row_related_offer, null)
                val offerLeft = linearLayout.findViewById<OfferView>(R.id.offerLeft)
                val offerRight = linearLayout.findViewById<OfferView>(R.id.offerRight)

                view!!.findViewById<LinearLayout>(R.id.relatedProductsList).addView(linearLayout)

                offerLeft.setOnClickListener {
                    onRelatedOfferClicked(offers[index])
                }
                offerLeft.product = offers[index]

                if (index + 1 < offers.size) {
                    offerRight.visibility = View.VISIBLE
                    offerRight.product = offers[index + 1]
                    offerRight.setOnClickListener {
                        onRelatedOfferClicked(offers[index + 1])
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the empty right cell's space in the last
                    // row of an odd-sized list.
                    offerRight.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Refreshes the image, title and tags, then makes the product's first offer the selected one.
     * The offer and warehouse observers then fill in the price and purchase area.
     */
    private fun productObserver(): Observer<OfferProduct?>{
        return (object: Observer<OfferProduct?> {
            override fun onChanged(product: OfferProduct?) {
                // Uses only the first picture's fullSize URL.
                Picasso.get().load(product?.pictures?.firstOrNull()?.fullSize)
                        .into(view!!.findViewById<ImageView>(R.id.productDetailImage))

                view!!.findViewById<Label>(R.id.labelProductTitle).text = product?.let{ "${it.manufacturer} ${it.name}" }
                view!!.findViewById<TagList>(R.id.productDetailTags).tags = product?.tags ?: mutableListOf()

                // This only ever shows the warning. Hiding it again is left to
                // selectedWarehouseObserver when the product is purchasable.
                if(isProhibited()){
                    view!!.findViewById<LinearLayout>(R.id.anvisaWarning).visibility = View.VISIBLE
                }

                // With no offers, setSelectedOffer is not called, so whatever offer was selected
                // before stays selected.
                if (product?.offers != null && product.offers.isNotEmpty()) {
                    val selectedOffer = product.offers[0]
                    productDetailViewModel.setSelectedOffer(selectedOffer)
                }
            }
        })
    }


   /**
    * Switches the label to the red "maximum" wording exactly when the picker's current value
    * equals its maximum, and back to the normal wording otherwise.
    */
   private fun updateLabelMaxQuantity(){
       if(view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).currentValue == view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).maxValue){
           view!!.findViewById<Label>(R.id.labelQuantityPicker).setText("Quantidade máxima:")
           view!!.findViewById<Label>(R.id.labelQuantityPicker).setTextColor(Color.parseColor("#EF6167"))
       } else {
           view!!.findViewById<Label>(R.id.labelQuantityPicker).setText("Quantidade:")
           view!!.findViewById<Label>(R.id.labelQuantityPicker).setTextColor(Color.parseColor("#4B4B4B"))
       }
   }

    /**
     * Does nothing until both a warehouse and an offer are known. The cart is optional and counts
     * as empty when null.
     */
    private fun setMaxAvailable(warehouse: Warehouse?, offer: Offer?, shoppingCart: ShoppingCart? = null){
        if(warehouse != null && offer != null) {
            val maxQtd = warehouse.stock?.available ?: 0
            // Only units of this same offer already in the cart are subtracted from the stock. For
            // example, 10 in stock with 3 in the cart gives a maximum of 7.
            val qtdInShopingCart = shoppingCart?.items?.firstOrNull{it.offer?.id == offer.id}?.quantity ?: 0
            view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).minValue = 1
            view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).maxValue = maxQtd - qtdInShopingCart
            // Every call resets the chosen amount to 1, so any change to the cart, offer or
            // warehouse discards the user's current choice.
            view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).currentValue = 1
            // The step handlers are replaced on every call, and each one refreshes the label after
            // changing the value.
            view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).onIncrement = {
                view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).currentValue = view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).currentValue + 1
                updateLabelMaxQuantity()
            }
            view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).onDecrement = {
                view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).currentValue = view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).currentValue - 1
                updateLabelMaxQuantity()
            }
            // Brings the label in line with the new limits at once, without waiting for a step.
            updateLabelMaxQuantity()
        }
    }

    /**
     * Chooses one of three layouts: blocked for a prohibited product, purchasable when a warehouse
     * is known, and unavailable when the warehouse is null.
     */
    private fun selectedWarehouseObserver(): Observer<Warehouse?>{
        return object: Observer<Warehouse?>{
            override fun onChanged(warehouse: Warehouse?) {
                if (isProhibited()){
                    view!!.findViewById<Label>(R.id.labelOfferPrice).visibility = View.GONE
                    view!!.findViewById<TagView>(R.id.productDiscountTag).visibility = View.GONE
                    view!!.findViewById<Label>(R.id.labelOfferOldPrice).visibility = View.GONE
                    view!!.findViewById<LinearLayout>(R.id.buttonDeliveryTypes).visibility = View.GONE
                    view!!.findViewById<LinearLayout>(R.id.layoutFooterProductDetail).visibility = View.GONE
                    view!!.findViewById<LinearLayout>(R.id.buttonShareOffer).visibility = View.GONE
                    view!!.findViewById<LinearLayout>(R.id.containerQuantityPicker).visibility = View.GONE
                    view!!.findViewById<LinearLayout>(R.id.anvisaWarning).visibility = View.VISIBLE
                } else {
                    // The quantity picker and hidden warning are set before the null check; the
                    // unavailable branch below hides the picker again.
                    view!!.findViewById<LinearLayout>(R.id.containerQuantityPicker).visibility = View.VISIBLE
                    view!!.findViewById<LinearLayout>(R.id.anvisaWarning).visibility = View.GONE

                    if (warehouse != null) {
                        view!!.findViewById<LinearLayout>(R.id.containerQuantityPicker).visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.layoutFooterProductDetail).visibility = View.VISIBLE

                        setMaxAvailable(
                                productDetailViewModel.state.selectedWarehouse.value,
                                productDetailViewModel.state.selectedOffer.value,
                                productDetailViewModel.state.shoppingCart.value
                        )

                        view!!.findViewById<LinearLayout>(R.id.layoutProductDetailUnavailable).visibility = View.GONE
                        view!!.findViewById<LinearLayout>(R.id.buttonShareOffer).visibility = View.VISIBLE

                        view!!.findViewById<LinearLayout>(R.id.buttonDeliveryTypes).visibility = View.VISIBLE
                        view!!.findViewById<Label>(R.id.labelOfferPrice).visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.layoutFooterProductDetail).visibility = View.VISIBLE
                        // String.format uses the default locale, so 12.5 becomes "R$ 12.50" or "R$
                        // 12,50" depending on the device settings.
                        view!!.findViewById<Label>(R.id.labelOfferPrice).text = "R$ " + String.format("%.2f", warehouse.stock?.price)

                        // A discount of 15 shows a "-15%" tag and the original price struck
                        // through. A missing or zero discount hides both.
                        if ((warehouse.stock?.percentageDiscount ?: 0) > 0) {
                            view!!.findViewById<TagView>(R.id.productDiscountTag).visibility = View.VISIBLE
                            view!!.findViewById<Label>(R.id.labelOfferOldPrice).visibility = View.VISIBLE
                            view!!.findViewById<TagView>(R.id.productDiscountTag).tag = Tag("-${warehouse.stock?.percentageDiscount}%", "#EF6167", textColor = "#FFFFFF", backgroundColor = "#EF6167")
                            view!!.findViewById<Label>(R.id.labelOfferOldPrice).text = "R$ " + String.format("%.2f", warehouse.stock?.priceOriginal)
                            // OR-ing the strike-through flag leaves the other paint flags intact,
                            // and setting it again has no further effect.
                            view!!.findViewById<Label>(R.id.labelOfferOldPrice).paintFlags = view!!.findViewById<Label>(R.id.labelOfferOldPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        } else {
                            view!!.findViewById<TagView>(R.id.productDiscountTag).visibility = View.GONE
                            view!!.findViewById<Label>(R.id.labelOfferOldPrice).visibility = View.GONE
                        }

                        // A shipping price of 0 or less counts as free delivery and shows the
                        // free-delivery string resource instead of an amount.
                        val deliveryPrice = if (warehouse.shippingPrice > 0) "R$ " + String.format("%.2f", warehouse.shippingPrice) else getString(R.string.label_free_delivery)

                        view!!.findViewById<Label>(R.id.labelDeliveryTime).text = warehouse.shippingTitle

                        view!!.findViewById<Label>(R.id.labelDeliveryPrice).text = deliveryPrice
                        view!!.findViewById<TagList>(R.id.deliveryFreeTags).tags = mutableListOf(Tag("FRETE GRÁTIS", "#06BAB2", textColor = "#FFFFFF", backgroundColor = "#06BAB2"))

                        // Only one of the two is visible: the priced label when shipping costs
                        // something, the "FRETE GRÁTIS" tag otherwise.
                        if (warehouse.shippingPrice > 0) {
                            view!!.findViewById<Label>(R.id.labelDeliveryPrice).visibility = View.VISIBLE
                            view!!.findViewById<TagList>(R.id.deliveryFreeTags).visibility = View.GONE
                        } else {
                            view!!.findViewById<Label>(R.id.labelDeliveryPrice).visibility = View.GONE
                            view!!.findViewById<TagList>(R.id.deliveryFreeTags).visibility = View.VISIBLE
                        }
                        view!!.findViewById<Label>(R.id.labelProductDetailShippingTypTitle).text = "Entregas a partir de:"
                        // The add button is enabled only when the warehouse has at least one unit
                        // available.
                        view!!.findViewById<RelativeLayout>(R.id.buttonAddShoppingCart).isEnabled = (warehouse.stock?.available ?: 0) > 0
                        Picasso.get().load(warehouse.shippingIcon.pngIcon)
                                .into(view!!.findViewById<ImageView>(R.id.imageProductDetailDeliveryTimeType))
                        // The link shows when shippingOptions is null or has two or more entries,
                        // and is hidden for an empty list or a single option.
                        if(warehouse.shippingOptions?.isEmpty() == true || warehouse.shippingOptions?.size == 1){
                            view!!.findViewById<TextLink>(R.id.textLinkDeliveryTypes).visibility = View.GONE
                        } else {
                            view!!.findViewById<TextLink>(R.id.textLinkDeliveryTypes).visibility = View.VISIBLE
                        }
                        // Wires the button with the same test used for the link just above, so its
                        // click matches whether the link is showing.
                        setupButtonDeliveryTypes(warehouse)
                    } else {
                        view!!.findViewById<LinearLayout>(R.id.containerQuantityPicker).visibility = View.GONE
                        view!!.findViewById<LinearLayout>(R.id.layoutProductDetailUnavailable).visibility = View.VISIBLE
                        view!!.findViewById<Label>(R.id.labelOfferPrice).visibility = View.GONE
                        view!!.findViewById<TagView>(R.id.productDiscountTag).visibility = View.GONE
                        view!!.findViewById<Label>(R.id.labelOfferOldPrice).visibility = View.GONE
                        view!!.findViewById<LinearLayout>(R.id.buttonDeliveryTypes).visibility = View.GONE
                        view!!.findViewById<LinearLayout>(R.id.layoutFooterProductDetail).visibility = View.GONE
                        view!!.findViewById<LinearLayout>(R.id.buttonShareOffer).visibility = View.GONE
                    }
                }

            }
        }
    }

    private fun selectedPharmacyObserver(): Observer<Pharmacy?>{
        return object: Observer<Pharmacy?> {
            override fun onChanged(pharmacy: Pharmacy?) {
                // A null pharmacy clears the name.
                view!!.findViewById<TextLink>(R.id.linkPharmacyName).text = pharmacy?.name
            }
        }
    }

    /**
     * For a prohibited product only the offer code is shown, never the pharmacy. The payment-type
     * area is hidden in every case.
     */
    private fun selectedOfferObserver(): Observer<Offer?>{
        return (object: Observer<Offer?> {
            override fun onChanged(offer: Offer?) {
                if (isProhibited()){
                    view!!.findViewById<LinearLayout>(R.id.containerPharmacyName).visibility = View.GONE
                    if(offer != null) {
                        view!!.findViewById<Label>(R.id.labelProductCod).text = "Código: ${offer.id}"
                        view!!.findViewById<Label>(R.id.labelProductCod).visibility = View.VISIBLE
                    }
                }
                else if (offer != null) {
                    // Reads the selected offer back from the state rather than using the argument.
                    // When the offer arrives before its warehouse, this call does nothing.
                    setMaxAvailable(
                            productDetailViewModel.state.selectedWarehouse.value,
                            productDetailViewModel.state.selectedOffer.value,
                            productDetailViewModel.state.shoppingCart.value
                    )
                    view!!.findViewById<LinearLayout>(R.id.containerPharmacyName).visibility = View.VISIBLE
                    view!!.findViewById<TextLink>(R.id.linkPharmacyName).text = offer.pharmacy.name
                    view!!.findViewById<Label>(R.id.labelProductCod).text = "Código: ${offer.id}"
                    view!!.findViewById<Label>(R.id.labelProductCod).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<LinearLayout>(R.id.containerPharmacyName).visibility = View.GONE
                    view!!.findViewById<Label>(R.id.labelProductCod).visibility = View.GONE
                }
                view!!.findViewById<LinearLayout>(R.id.layoutPaymentType).visibility = View.GONE
            }
        })
    }

    /**
     * Uses the same test as the link visibility.
     */
    private fun setupButtonDeliveryTypes(warehouse: Warehouse){
        if (warehouse.shippingOptions?.isEmpty() == true || warehouse.shippingOptions?.size == 1){
            // An empty listener, rather than none, replaces the navigating listener that an
            // earlier warehouse with several options may have set.
            view!!.findViewById<LinearLayout>(R.id.buttonDeliveryTypes).setOnClickListener {
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.buttonDeliveryTypes).setOnClickListener {
                findNavController().navigate(R.id.action_productDetailFragment_to_deliveryTypesFragment)
            }
        }
    }

    private fun setupButtonSelectOffer(){
        view!!.findViewById<LinearLayout>(R.id.buttonSelectOffer).setOnClickListener {
            // Whichever offer the next screen selects is written to the shared view model, so this
            // screen's observers pick it up.
            findNavController().navigate(R.id.action_productDetailFragment_to_offerSelectFragment)
        }
    }

    private fun setupButtonShareOffer(){
        view!!.findViewById<LinearLayout>(R.id.buttonShareOffer).setOnClickListener {
            // Throws when the product or its page has not loaded, because of the two !! operators.
            shareUrl("https://www.shop.example/${productDetailViewModel.state.product.value!!.page!!}")
        }
    }

    override fun onRelatedOfferClicked(product: OfferProduct) {
        // Requires a selected offer, whose pharmacy id is passed along with the related product.
        productDetailViewModel.onChangeProductId(product.type, product.id, true, searchResourceId, productDetailViewModel.state.selectedOffer.value!!.pharmacy.id)
        // Scrolls back to the top so the newly loaded product is seen from its image.
        view!!.findViewById<ScrollView>(R.id.productDetailScrollView).fullScroll(ScrollView.FOCUS_UP)
    }

    private fun setupButtonAddShoppingCart(){
        view!!.findViewById<RelativeLayout>(R.id.buttonAddShoppingCart).setOnClickListener {
            // Both the warehouse and the offer must be set; the button is only visible and enabled
            // in the purchasable layout, where they are.
            val warehouse = productDetailViewModel.state.selectedWarehouse.value!!
            val offer = productDetailViewModel.state.selectedOffer.value!!
            val quantityInShoppingCart = productDetailViewModel.state.shoppingCart.value?.items?.firstOrNull { it.offer?.id == offer.id }?.quantity ?: 0
            // Stops additions once the cart already holds the full stock. With 5 available and 5
            // in the cart the dialog opens; with 4 in the cart the picker's amount is added.
            if (quantityInShoppingCart >= (warehouse.stock?.available ?: 0)){
                fragmentManager?.let { fm ->
                    MessageDialog("Atenção!", "A quantidade máxima desta oferta já foi adicionada a cesta.").show(fm, "QUANTITY_ERROR")
                }
            } else {
                productDetailViewModel.addOffer(view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).currentValue)
                // Puts the picker back to 1 after each addition.
                view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).currentValue = 1
            }
        }
    }

    private fun setupButtonShoppingCart() {
        view!!.findViewById<RelativeLayout>(R.id.buttonShoppingCart).setOnClickListener {
            context?.let{
                // Opens the shopping activity through Actions with the current context, and does
                // nothing when the fragment has no context.
                startActivity(Actions.openShopping(it))
            }
        }
    }

    private fun setupButtonLeafletContainer(){
        view!!.findViewById<LinearLayout>(R.id.leafletContainer).setOnClickListener {

            val product = productDetailViewModel.state.product.value

            // Non-empty leaflet content is shown inside the app. Otherwise, including when there
            // is no product or leaflet, the customer leaflet URL is opened instead, even if null.
            if( product?.leaflet?.content != null && product.leaflet.content.isNotEmpty()) {
                findNavController().navigate(R.id.action_productDetailFragment_to_medicineLeafletFragment)
            } else {
                openUrl(product?.leaflet?.customerLeafletUrl)
            }
        }


    }

    /**
     * Pairs one pharmacy with a mutable list of its warehouses; as a data class it gets equals,
     * hashCode, copy and component functions from both properties.
     */
    data class PharmacyWarehouses (val pharmacy: Pharmacy, val warehouses: MutableList<Warehouse>) {

    }
}

/*
 * Shows a product as a bottom sheet, built from a page the view model loads from the PRODUCT_PAGE
 * and PHARMACY_ID arguments. The view model's LiveData state drives the screen: the page observer
 * fills in the product, pharmacy and offer, the search-offer observer fills the related-products
 * carousel, and the cart observer refreshes the quantity selector and carousel after each cart
 * change. Cart actions go through the view model, and their success callbacks call
 * notifyCartChanged, which sends a broadcast and sets a flag. When the fragment is destroyed,
 * onDestroy turns that flag and addedItem into fragment results for the caller. Most taps also log
 * an analytics event.
 */
package com.ixvavio.farmaciasapp.core.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.adapter.CarouselItemsAdapter
import com.ixvavio.farmaciasapp.core.adapter.ProductDetailsAdapter
import com.ixvavio.farmaciasapp.core.adapter.ProductPicturesAdapter
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.ui.Favorite
import com.ixvavio.farmaciasapp.core.ui.Feedback
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.OutlinedButton
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.QuantitySelector
import com.ixvavio.farmaciasapp.core.ui.SectionCard
import com.ixvavio.farmaciasapp.core.ui.SelectorActions
import com.ixvavio.farmaciasapp.core.ui.argument
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.messageObserver
import com.ixvavio.farmaciasapp.core.ui.safeLet
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.core.ui.showVirtualStockDialogIfNeeded
import com.ixvavio.farmaciasapp.core.ui.toCurrency
import com.ixvavio.farmaciasapp.core.ui.toSpanned
import com.ixvavio.farmaciasapp.core.utils.getCartItem
import com.ixvavio.farmaciasapp.core.utils.orFalse
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.core.viewModel.ProductDetailDialogViewModel
import com.ixvavio.farmaciasapp.io.model.Image
import com.ixvavio.farmaciasapp.io.model.OfferCharacteristics
import com.ixvavio.farmaciasapp.io.model.PageApi
import com.ixvavio.farmaciasapp.io.model.SearchOffer
import com.ixvavio.farmaciasapp.io.model.SearchProduct
import com.ixvavio.farmaciasapp.io.model.SearchResultOffer
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartInfo
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

/**
 * Implements CarouselItemsAdapter.AdapterListener so the related-products carousel can report
 * taps, quantity changes and adds back to this dialog.
 */
class ProductDetailDialog : BaseBottomSheetDialogFragment(), CarouselItemsAdapter.AdapterListener {

    /**
     * Set to true when the add-to-cart button is clicked. In onDestroy it makes the dialog send
     * the "tooltipCartKey" result with tooltipKey = true.
     */
    private var addedItem = false
    /**
     * Carousel index reported through carouselItemsAdapter.onChangeCart. If set, the next cart
     * emission refreshes only that position instead of rebuilding the carousel, and the field is
     * then reset to null.
     */
    private var positionChange: Int? = null
    internal lateinit var productDetailDialogViewModel: ProductDetailDialogViewModel
    /**
     * Set by notifyCartChanged. onDestroy sends the LISTENER result only when this is true, so a
     * dialog that changed nothing sends no result.
     */
    private var shoppingCartChanged = false
    /**
     * Latest value pushed by shoppingCartInfoObserver. It is null until the first emission, and it
     * is passed as is to every addOffer call.
     */
    private var shoppingCartInfo: ShoppingCartInfo? = null
    private val productPicturesAdapter: ProductPicturesAdapter by lazy { ProductPicturesAdapter() }
    private val carouselItemsAdapter: CarouselItemsAdapter by lazy {
        CarouselItemsAdapter(this)
    }
    /**
     * Holds the current product's name, set in setupProduct. The related section's "see more"
     * action uses it as the search term.
     */
    private var searchTerm: String = ""
    /**
     * These four delegates read the bundle keys written in newInstance, so the key strings in both
     * places must match exactly.
     */
    private val productPage: String? by argument("PRODUCT_PAGE")
    private val pharmacyId: Long? by argument("PHARMACY_ID")
    internal val openBySearchList: Boolean? by argument("OPEN_BY_SEARCH_LIST")
    private val isFromPharmacy: Boolean? by argument("IS_FROM_PHARMACY")

    override fun onCreateBaseView(savedInstanceState: Bundle?): Int {
        return R.layout.modal_product_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    /**
     * The same theme id is passed to the BottomSheetDialog built in onCreateDialog.
     */
    override fun getTheme(): Int {
        return R.style.BottomSheetThemeWhite
    }

    /**
     * The adapters and buttons are wired before requestData, so the listeners and adapters the
     * observers use are in place before any loaded data is rendered.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAdapters()
        setupButtons()
        requestData()
        setupFragmentListener()
    }

    /**
     * Back presses call this fragment's dismiss() instead of the dialog's default back handling,
     * so closing always goes through the DialogFragment.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                this@ProductDetailDialog.dismiss()
            }
        }
    }

    /**
     * Logs the related-product tap, then loads that product's page into this same dialog. The page
     * observer then replaces the shown product, pharmacy and offer.
     */
    override fun onProductClicked(product: SearchOffer, displayName: String?) {
        val list = listOf(
            "product_name" to product.product.name,
            "product_id" to product.product.id.toString(),
            "product_price" to product.offer.price.toString(),
            "product_brand" to (product.product.brand?.name ?: ""),
            "product_ean" to (product.product.ean ?: ""),
            "store_id" to product.pharmacy.id.toString(),
            "display_name" to (displayName ?: "")
        )
        productDetailDialogViewModel.sendFirebaseEventWithParam(
            AnalyticsRepositoryImpl.FirebaseProductDetailInternalEvents.OPEN_PREVIEW_RELATED_PRODUCTS.key,
            list)
        this.productDetailDialogViewModel.getProduct(requireContext(), product.product.page, product.pharmacy.id)
    }

    /**
     * Quantity changes from the carousel go straight to the cart. The dialog is marked as changed
     * only in the success callback.
     */
    override fun onChangeItemQuantity(shoppingCartItem: ShoppingCartItem, pharmacyId: Long, quantity: Int) {
        this.productDetailDialogViewModel.updateOfferQuantity(shoppingCartItem = shoppingCartItem,
            pharmacyId = pharmacyId,
            quantity = quantity,
            context = requireContext()) {
            notifyCartChanged()
        }
    }

    /**
     * Adds one unit of a related offer. Unlike addOfferInShipping, it passes the product, offer
     * and pharmacy ids explicitly, taken from the tapped carousel item.
     */
    override fun onAddProductClicked(product: SearchOffer, pharmacyId: Long, displayName: String?) {
        val list = listOf(
            "product_name" to product.product.name,
            "product_id" to product.product.id.toString(),
            "product_price" to product.offer.price.toString(),
            "product_brand" to (product.product.brand?.name ?: ""),
            "product_ean" to (product.product.ean ?: ""),
            "store_id" to product.pharmacy.id.toString(),
            "display_name" to (displayName ?: "")
        )
        productDetailDialogViewModel.sendFirebaseEventWithParam(
            AnalyticsRepositoryImpl.FirebaseProductDetailInternalEvents.ADD_TO_CART_PREVIEW_RELATED_PRODUCTS.key,
            list)
        productDetailDialogViewModel.addOffer(
            context = requireContext(),
            quantity = 1,
            shoppingCartInfo = shoppingCartInfo,
            productId = product.product.id,
            offerId = product.offer.id,
            pharmacyId = pharmacyId) {
            notifyCartChanged()
        }
    }

    /**
     * EXIT_PD pairs with the ENTRY_PD event sent in setupViewModel. The two results are
     * independent, so a dialog that added an item and changed the cart sends both.
     */
    override fun onDestroy() {
        productDetailDialogViewModel.sendFirebaseEvent(AnalyticsRepositoryImpl.FirebaseProductDetailInternalEvents.EXIT_PD.key)
        super.onDestroy()
        if (shoppingCartChanged) {
            // The empty bundle only signals that the cart changed. Listeners must not expect any
            // data in it.
            setFragmentResult(LISTENER, bundleOf())
        }
        if(addedItem){
            setFragmentResult("tooltipCartKey", bundleOf("tooltipKey" to true))
        }
    }

    /**
     * Clearing searchOffer makes its observer hide the related section, so offers from an earlier
     * product are not shown. The product layout stays hidden until pageObserver receives a
     * product. If PRODUCT_PAGE is missing, nothing is requested and the layout stays hidden.
     */
    private fun requestData() {
        productDetailDialogViewModel.state.searchOffer.value = null
        requireView().findViewById<ConstraintLayout>(R.id.layoutProduct).visibility = View.GONE
        productPage?.let {
            productDetailDialogViewModel.getProduct(requireContext(), it, pharmacyId)
        }
    }

    /**
     * The pictures list scrolls horizontally. onChangeCart only records the position here;
     * shoppingCartObserver uses it when the next cart value arrives.
     */
    private fun setupAdapters() {
        requireView().findViewById<RecyclerView>(R.id.listPictures).adapter = productPicturesAdapter
        requireView().findViewById<RecyclerView>(R.id.listPictures).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<SectionCard>(R.id.sectionRelated).adapter = carouselItemsAdapter
        this.carouselItemsAdapter.onChangeCart = {
            positionChange = it
        }
    }

    /**
     * The observers are bound to the fragment's own lifecycle and registered in onCreate, so they
     * are added once for each fragment instance. Each handler looks up views with requireView.
     */
    private fun setupViewModel() {
        this.productDetailDialogViewModel = ViewModelProviders.of(this).get(ProductDetailDialogViewModel::class.java)
        this.productDetailDialogViewModel.state.loading.observe(this, loadingObserver(R.id.loading_view))
        this.productDetailDialogViewModel.state.exception.observe(this, errorObserver())
        this.productDetailDialogViewModel.state.paymentMethodException.observe(this,
            paymentMethodExceptionObserver())
        this.productDetailDialogViewModel.state.message.observe(this,
            messageObserver())
        this.productDetailDialogViewModel.state.shoppingCart.observe(this, shoppingCartObserver())
        this.productDetailDialogViewModel.state.shoppingCartInfo.observe(this, shoppingCartInfoObserver())
        this.productDetailDialogViewModel.state.searchOffer.observe(this, searchOffersObserver())
        this.productDetailDialogViewModel.state.page.observe(this, pageObserver())
        this.productDetailDialogViewModel.sendFirebaseEvent(AnalyticsRepositoryImpl.FirebaseProductDetailInternalEvents.ENTRY_PD.key)
    }

    /**
     * contentIfNotHandled returns the exception only the first time, so a re-delivered event does
     * not open a second error dialog. The product scroll is hidden, and the error dialog's
     * callback dismisses this dialog too. The pharmacy name falls back to an empty string when the
     * page has no pharmacy.
     */
    private fun paymentMethodExceptionObserver(): Observer<Event<Exception>> {
        return Observer { exceptionEvent ->
            val exception = exceptionEvent.contentIfNotHandled
            if (exception != null) {
                requireView().findViewById<NestedScrollView>(R.id.scrollProduct)?.visibility = View.GONE
                val pharmacyName = productDetailDialogViewModel.state.page.value?.pharmacy?.name ?: ""
                val paymentMethodErrorDialog = PaymentMethodErrorDialog(pharmacyName, "storeIncompatible") {
                    dismiss()
                }
                // The error dialog is added to the activity's fragment manager, so it stays up
                // after this dialog is dismissed. If the fragment is detached, nothing is shown.
                activity?.supportFragmentManager?.let { fragmentManager ->
                    val transaction = fragmentManager.beginTransaction()
                    transaction.add(paymentMethodErrorDialog, paymentMethodErrorDialog.tag)
                    transaction.commit()
                }
            }
        }
    }

    /**
     * A page without a product hides the product layout and shows the background image. Otherwise
     * the quantity selector is set up only when product, pharmacy and offer are all present. Note
     * that setupPharmacy also calls setupQuantitySelector when a pharmacy is present.
     */
    private fun pageObserver(): Observer<PageApi?> {
        return Observer { page ->
            if (page?.product != null) {
                safeLet(page.product, page.pharmacy, page.offer) { _, _, _ ->
                    setupQuantitySelector()
                }
                page.product?.let { setupProduct(it) }
                setupPharmacy(page.pharmacy)
                setupOffer(page.offer)
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.layoutProduct).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.imageBackground).visibility = View.VISIBLE
            }
        }
    }

    private fun searchOffersObserver(): Observer<List<SearchOffer>?> {
        return Observer { searchOffers ->
            setupRelatedOffers(searchOffers)
        }
    }

    /**
     * The method first resets everything to the no-offer state: range 0..0, offer group hidden,
     * and a "see related products" button that searches other pharmacies. A present offer then
     * overrides these defaults. So an offer with no stock keeps the search button, and only an
     * offer in stock gets "buy now".
     */
    private fun setupOffer(offer: SearchResultOffer?) {
        requireView().findViewById<QuantitySelector>(R.id.quantitySelectorProductQuantity).setRange(0, 0)
        requireView().findViewById<Group>(R.id.containerOffer).visibility = View.GONE
        requireView().findViewById<PrimaryButton>(R.id.buttonBuyNow)
            .setText(this.getString(R.string.label_see_related_products))
        requireView().findViewById<PrimaryButton>(R.id.buttonBuyNow).setOnClickListener {
            goSeeInOthersPharmacies()
        }
        requireView().findViewById<Label>(R.id.labelProductOriginalPrice).visibility = View.GONE
        requireView().findViewById<Label>(R.id.labelDiscountPercent).visibility = View.GONE
        offer?.let {
            requireView().findViewById<Group>(R.id.containerOffer).visibility = View.VISIBLE
            // The strike-through old price is shown only when it is positive and higher than the
            // current price. For example, original 20.0 and price 15.0 shows 20.0 crossed out,
            // while an original of 0.0 or 15.0 stays hidden.
            if ((it.priceOriginal > 0.0) && (it.priceOriginal > it.price)) {
                requireView().findViewById<Label>(R.id.labelProductOriginalPrice).visibility = View.VISIBLE
                requireView().findViewById<Label>(R.id.labelProductOriginalPrice).text =
                    it.priceOriginal.toCurrency()
                // The flags are combined with OR so that any paint flags already on the label are
                // kept.
                requireView().findViewById<Label>(R.id.labelProductOriginalPrice).paintFlags =
                    requireView().findViewById<Label>(R.id.labelProductOriginalPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
            // The discount label is independent of the price check above, so it can show even when
            // the original price stays hidden.
            if (offer.percentageDiscount > 0) {
                requireView().findViewById<Label>(R.id.labelDiscountPercent).visibility = View.VISIBLE
                requireView().findViewById<Label>(R.id.labelDiscountPercent).text =
                    this.getString(R.string.label_percentagem_discount, offer.percentageDiscount.toString())
                requireView().findViewById<Label>(R.id.labelDiscountPercent).setTextColor(
                    ContextCompat.getColor(requireContext(),
                        R.color.green_success))
            }
            requireView().findViewById<Label>(R.id.labelProductPrice).text = it.price.toCurrency()
            val hasStock = it.available > 0
            // isProhibited reads the page currently in the view model. The virtual-stock card and
            // order label show only for virtual-stock offers on products that can be purchased.
            val contextToShowVirtualStockDialog = !isProhibited()
            requireView().findViewById<Feedback>(R.id.cardVirtualStock)
                .setVisibility(if (it.isVirtualStock && contextToShowVirtualStockDialog) View.VISIBLE else View.GONE)
            requireView().findViewById<Label>(R.id.labelOrder)
                .setVisibility(if (it.isVirtualStock && contextToShowVirtualStockDialog) View.VISIBLE else View.GONE)
            // With stock, the selector range is 1 to available. For example, available = 3 allows
            // 1, 2 or 3. "Buy now" adds the selected quantity and, if that succeeds, opens the
            // cart on the home screen.
            if (hasStock) {
                requireView().findViewById<QuantitySelector>(R.id.quantitySelectorProductQuantity)
                    .setRange(1, it.available)
                requireView().findViewById<PrimaryButton>(R.id.buttonBuyNow).setText(this.getString(R.string.label_buy_now))
                requireView().findViewById<PrimaryButton>(R.id.buttonBuyNow).setOnClickListener {
                    this.productDetailDialogViewModel.sendFirebaseEvent(AnalyticsRepositoryImpl.FirebaseProductDetailInternalEvents.BUY_NOW.key)
                    addOfferInShipping {
                        openHome()
                    }
                }
            }
            setupShoppingViews(hasStock)
        }
    }

    /**
     * Starts the home screen with the "open_user_shopping_cart" smart action, not from a deep
     * link.
     */
    internal fun openHome() {
        startActivity(Actions.openHome(context = requireContext(),
            smartAction = SmartAction(
                "open_user_shopping_cart"), fromDeepLink = false))
    }

    /**
     * Like openHome, but uses the "open_store" action and passes the tapped pharmacy.
     */
    private fun openStore(pharmacy: Store) {
        startActivity(Actions.openHome(context = requireContext(),
            smartAction = SmartAction(
                "open_store"), fromDeepLink = false, store = pharmacy))
    }

    /**
     * All four pharmacy views follow whether a pharmacy is present. The logo URL is built from a
     * string template filled with the pharmacy id, then loaded at 32x32 with rounded corners.
     */
    private fun setupPharmacy(pharmacy: Store?) {
        requireView().findViewById<Label>(R.id.labelPharmacyName).setVisibility(if (pharmacy != null) View.VISIBLE else View.GONE)
        requireView().findViewById<CardView>(R.id.cardImagePharmacy)
            .setVisibility(if (pharmacy != null) View.VISIBLE else View.GONE)
        requireView().findViewById<Label>(R.id.labelPharmacyHeader).setVisibility(if (pharmacy != null) View.VISIBLE else View.GONE)
        requireView().findViewById<ImageView>(R.id.imagePharmacyLogo).setVisibility(if (pharmacy != null) View.VISIBLE else View.GONE)
        pharmacy?.let {
            requireView().findViewById<Label>(R.id.labelPharmacyName).text = it.name
            Picasso.get()
                .load(requireContext().getString(R.string.image_url_pharmacy_small, it.id.toString()))
                .transform(RoundedCornersTransformation(3, 0))
                .resize(32, 32)
                .into(requireView().findViewById<ImageView>(R.id.imagePharmacyLogo))
            setupQuantitySelector()
            // When the dialog was opened from a search list, the tap starts the store screen.
            // Otherwise it sends an openNewPharmacy broadcast. Either way the dialog closes.
            requireView().findViewById<Label>(R.id.labelPharmacyName).setOnClickListener {
                if (openBySearchList == true) {
                    openStore(pharmacy)
                } else {
                    this.activity?.sendBroadcast(Actions.openNewPharmacy(
                        requireContext(), pharmacy))
                }
                dismiss()
            }

        }
    }

    /**
     * Scrolls back to the top because a related-product tap reuses this dialog for a new product.
     * The favorite toggle is shown only when the state holds a user.
     */
    private fun setupProduct(product: SearchProduct) {
        requireView().findViewById<NestedScrollView>(R.id.scrollProduct)?.scrollTo(0, 0)
        requireView().findViewById<Favorite>(R.id.favoriteProduct)
            .setVisibility(if (productDetailDialogViewModel.state.user.value != null) View.VISIBLE else View.GONE)
        searchTerm = product.name
        requireView().findViewById<ConstraintLayout>(R.id.layoutProduct).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imageBackground).visibility = View.GONE
        requireView().findViewById<Favorite>(R.id.favoriteProduct).isFavorite = product.favorite
        requireView().findViewById<Label>(R.id.labelGoSeeInOthersPharmacies).setOnClickListener {
            this.productDetailDialogViewModel.sendFirebaseEvent(AnalyticsRepositoryImpl.FirebaseProductDetailInternalEvents.DISCOVER_PRODUCT.key)
            goSeeInOthersPharmacies()
        }
        // isFromPharmacy.orFalse() treats a missing argument as false, so the "see in other
        // pharmacies" link shows unless the caller passed true.
        requireView().findViewById<Label>(R.id.labelGoSeeInOthersPharmacies).setVisibility(if (isFromPharmacy.orFalse()) View.GONE else View.VISIBLE)
        requireView().findViewById<ImageView>(R.id.imageGoSeeInOthersPharmacies).setVisibility(if (isFromPharmacy.orFalse()) View.GONE else View.VISIBLE)
        product.principalImage?.let {
            setupMainPicture(it)
        }
        requireView().findViewById<Label>(R.id.labelProductName).text = product.name
        requireView().findViewById<Label>(R.id.labelProductBrandName).text =
            product.brand?.name ?: ""
        // An empty or null description hides the label instead of showing a blank line.
        product.description.let {
            if (!it.isNullOrEmpty()) {
                requireView().findViewById<Label>(R.id.labelProductDescription).visibility = View.VISIBLE
                requireView().findViewById<Label>(R.id.labelProductDescription).text = it.toSpanned()
            } else {
                requireView().findViewById<Label>(R.id.labelProductDescription).visibility = View.GONE
            }
        }
        // The pictures strip and both purchase groups are hidden first. Exactly one of the
        // shopping and prohibited groups is then shown, depending on isProhibited.
        requireView().findViewById<RecyclerView>(R.id.listPictures).visibility = View.GONE
        requireView().findViewById<Group>(R.id.containerShopping).visibility = View.GONE
        requireView().findViewById<Group>(R.id.containerProhibited).visibility = View.GONE
        if (!isProhibited()) {
            product.relatedImages?.let {
                // The strip appears only when there is more than one related image. With a single
                // image, only the main picture is shown. Tapping a thumbnail swaps the main
                // picture.
                if (it.size > 1) {
                    productPicturesAdapter.pictures = it
                    requireView().findViewById<RecyclerView>(R.id.listPictures).visibility = View.VISIBLE
                    productPicturesAdapter.onProductPicturesClicked = { event ->
                        setupMainPicture(event)
                    }
                }
            }
            requireView().findViewById<Group>(R.id.containerShopping).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Group>(R.id.containerProhibited).visibility = View.VISIBLE
        }
        setDetailsOnAdapter(product)
        // Actions.openSearch is used here only to build an intent whose extras are handed to the
        // caller as the "openSearch" fragment result. The intent itself is never started.
        requireView().findViewById<Label>(R.id.labelProductBrandName).setOnClickListener {
            Actions.openSearch(requireContext(),
                this.context?.getString(R.string.search_brand,
                    product.brand?.id.toString()),
                brandName = product.brand?.name).extras?.let { extras ->
                setFragmentResult("openSearch", extras)
            }
            dismiss()
        }
    }

    /**
     * The section is visible only for a non-empty list. A null list hides it and leaves the
     * adapter untouched. The current cart is passed to the adapter together with the offers.
     */
    private fun setupRelatedOffers(offers: List<SearchOffer>?) {
        requireView().findViewById<SectionCard>(R.id.sectionRelated)
            .setVisibility(if (!offers.isNullOrEmpty()) View.VISIBLE else View.GONE)
        offers?.let { searchOffers ->
            carouselItemsAdapter.addOffers(searchOffers,
                productDetailDialogViewModel.state.shoppingCart.value,
                this.getString(R.string.label_related_products))
            requireView().findViewById<SectionCard>(R.id.sectionRelated)
                .label = requireContext().getString(R.string.label_related_products)
            // "See more" broadcasts a search using the page's pharmacy id, the product name as the
            // search term, and the product id as the alternatives id. The dialog closes even if no
            // page is loaded.
            requireView().findViewById<SectionCard>(R.id.sectionRelated).onSeeMoreOnClickListener = {
                this.productDetailDialogViewModel.sendFirebaseEvent(AnalyticsRepositoryImpl.FirebaseProductDetailInternalEvents.RELATED_PRODUCTS.key)
                productDetailDialogViewModel.state.page.value?.let { result ->
                    this.activity?.sendBroadcast(Actions.openSearch(requireContext(),
                        result.pharmacy?.id.toString(), searchTerm, productAlternativesId = result.product?.id.toString(), pharmacyId = pharmacyId?.toString()))
                }
                dismiss()
            }
        }
    }

    /**
     * Each non-null cart refreshes the quantity selector. If related offers are loaded, the
     * carousel is then either patched at positionChange or rebuilt in full. A null cart changes
     * nothing.
     */
    private fun shoppingCartObserver(): Observer<ShoppingCart?> {
        return Observer { newShoppingCart ->
            newShoppingCart?.let {
                setupQuantitySelector()
                productDetailDialogViewModel.state.searchOffer.value?.let { offers ->
                    if (positionChange != null) {
                        setupRelatedOffersChangedPosition()
                    } else {
                        setupRelatedOffers(offers)
                    }
                }
            }
        }
    }

    /**
     * orZero maps a null position to 0. positionChange is cleared afterwards so the next cart
     * update rebuilds the carousel in full, unless a new position is recorded first.
     */
    private fun setupRelatedOffersChangedPosition() {
        carouselItemsAdapter.changeOffersPosition(productDetailDialogViewModel.state.shoppingCart.value,
            positionChange.orZero())
        positionChange = null
    }

    private fun shoppingCartInfoObserver(): Observer<ShoppingCartInfo?> {
        return Observer { shoppingCartInfo ->
            this.shoppingCartInfo = shoppingCartInfo
        }
    }

    /**
     * Loads the medium-size image cropped to 120x120. The tap handler captures this picture, so
     * the gallery opens on whichever image is currently the main one.
     */
    private fun setupMainPicture(picture: Image) {
        Picasso.get().load(picture.mediumSize).resize(120, 120).centerCrop()
            .into(requireView().findViewById<ImageView>(R.id.imageProduct))
        requireView().findViewById<ImageView>(R.id.imageProduct).setOnClickListener {
            showPictures(picture)
        }
    }

    /**
     * For a purchasable product in stock, the add button, quantity label and selector are visible.
     * For a purchasable product out of stock, the no-product image and label show instead. For a
     * prohibited product, all of them are hidden.
     */
    private fun setupShoppingViews(productAvailable: Boolean) {
        val contextToShowVirtualStockDialog = !isProhibited()
        requireView().findViewById<OutlinedButton>(R.id.buttonAddInShipping)
            .setVisibility(if (productAvailable && contextToShowVirtualStockDialog) View.VISIBLE else View.GONE)
        requireView().findViewById<Label>(R.id.labelQuantity)
            .setVisibility(if (productAvailable && contextToShowVirtualStockDialog) View.VISIBLE else View.GONE)
        requireView().findViewById<QuantitySelector>(R.id.quantitySelectorProductQuantity)
            .setVisibility(if (productAvailable && contextToShowVirtualStockDialog) View.VISIBLE else View.GONE)
        requireView().findViewById<ImageView>(R.id.imageNoProduct)
            .setVisibility(if (productAvailable || !contextToShowVirtualStockDialog) View.GONE else View.VISIBLE)
        requireView().findViewById<Label>(R.id.labelNoProduct)
            .setVisibility(if (productAvailable || !contextToShowVirtualStockDialog) View.GONE else View.VISIBLE)
    }

    /**
     * A new adapter and layout manager are attached on every call, so loading another product
     * replaces the old details entirely.
     */
    private fun setDetailsOnAdapter(product: SearchProduct) {
        val adapter = ProductDetailsAdapter()
        requireView().findViewById<RecyclerView>(R.id.listDetails).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.listDetails).layoutManager = LinearLayoutManager(requireContext())
        adapter.details = getDetails(product)
    }

    /**
     * Rows appear in a fixed order: variation, therapeutic classes, active principles, EAN. Empty
     * fields are skipped. The variation string is split on " | ", so "10 mg | 20 mg" becomes two
     * lines, each formatted with label_product_detail_text.
     */
    private fun getDetails(product: SearchProduct): List<Pair<String, String>> {
        val list = arrayListOf<Pair<String, String>>()
        product.variation.let {
            if (!it.isNullOrEmpty()) {
                val variations = it.split(" | ")
                list.add(Pair(this.getString(R.string.label_variation),
                    variations.joinToString("\n") {
                        this.getString(R.string.label_product_detail_text,
                            it)
                    }))
            }
        }
        product.therapeuticClasses.let {
            if (!it.isNullOrEmpty()) {
                val pairName = this.getString(R.string.label_therapeutic_classes)
                list.add(getPairDetails(pairName, it))
            }
        }
        product.activePrinciples.let {
            if (!it.isNullOrEmpty()) {
                val pairName = this.getString(R.string.label_active_principles)
                list.add(getPairDetails(pairName, it))
            }
        }
        product.ean.let {
            if (!it.isNullOrEmpty()) {
                list.add(Pair("EAN", it))
            }
        }
        return list
    }

    /**
     * Puts each characteristic's name on its own line, using the same format string as the
     * variation lines.
     */
    private fun getPairDetails(pairName: String, offerCharacteristics: List<OfferCharacteristics>): Pair<String, String> {
        return Pair(pairName, offerCharacteristics.joinToString("\n") {
            this.getString(R.string.label_product_detail_text, it.name)
        })
    }

    /**
     * Broadcasts a search with the query "productId=<id>" and a title built from the product name.
     * The dialog closes only when a product is loaded.
     */
    private fun goSeeInOthersPharmacies() {
        productDetailDialogViewModel.state.page.value?.let {
            it.product?.also { product ->
                this.activity?.sendBroadcast(
                    Actions.openSearch(requireContext(),
                        "productId=" + product.id,
                        brandName = getString(R.string.label_search_result, product.name)))
                dismiss()
            }
        }
    }

    /**
     * A null page, product or isPurchase counts as 0, so the product counts as prohibited until a
     * page with a nonzero isPurchase arrives.
     */
    private fun isProhibited() = productDetailDialogViewModel.state.page.value?.product?.isPurchase.orZero() == 0

    /**
     * Hides the scroll view while the gallery is open. setupFragmentListener shows it again when
     * ProductImagesDialog sends "ProductImagesDialog_Listener". A missing name or image list falls
     * back to an empty string or empty list.
     */
    private fun showPictures(initialMainPicture: Image) {
        if (!isProhibited()) {
            val product = productDetailDialogViewModel.state.page.value?.product
            requireView().findViewById<NestedScrollView>(R.id.scrollProduct)?.visibility = View.GONE
            val productImagesDialog = ProductImagesDialog.newInstance(product?.name ?: "",
                product?.relatedImages ?: listOf(), initialMainPicture)
            activity?.supportFragmentManager?.let { fragmentManager ->
                val transaction = fragmentManager.beginTransaction()
                transaction.add(productImagesDialog, productImagesDialog.tag)
                transaction.commit()
            }
        }
    }

    /**
     * Looks up the cart item by pharmacy, product and offer ids, with missing ids becoming 0. If
     * the item is in the cart, the selector shows its quantity and each change updates the cart at
     * once. Otherwise the selector only logs analytics, and addOfferInShipping reads the chosen
     * value later.
     */
    private fun setupQuantitySelector() {
        val pharmacyId = productDetailDialogViewModel.state.page.value?.pharmacy?.id.orZero()
        val productId = productDetailDialogViewModel.state.page.value?.product?.id.orZero()
        val offerId = productDetailDialogViewModel.state.page.value?.offer?.id.orZero()
        val shoppingCart = productDetailDialogViewModel.state.shoppingCart.value
        shoppingCart?.let {
            it.getCartItem(pharmacyId, productId, offerId)?.also { shoppingCartProduct ->
                requireView().findViewById<QuantitySelector>(R.id.quantitySelectorProductQuantity)
                    .currentValue = shoppingCartProduct.quantity
                requireView().findViewById<QuantitySelector>(R.id.quantitySelectorProductQuantity).onChangeCurrentValue = { quantity, action ->
                    this.productDetailDialogViewModel.sendFirebaseEvent(if (action == SelectorActions.INCREASE) {
                        AnalyticsRepositoryImpl.FirebaseProductDetailInternalEvents.INCREASE_ITEM_QUANTITY
                    } else {
                        AnalyticsRepositoryImpl.FirebaseProductDetailInternalEvents.DECREASE_ITEM_QUANTITY
                    }.key)
                    productDetailDialogViewModel.updateOfferQuantity(shoppingCartItem = shoppingCartProduct,
                        pharmacyId = pharmacyId,
                        quantity = quantity,
                        context = requireContext()) {
                        notifyCartChanged()
                    }
                }
                // The early return stops the fallback below from replacing the cart-updating
                // callback just set.
                return
            }
        }
        requireView().findViewById<QuantitySelector>(R.id.quantitySelectorProductQuantity).onChangeCurrentValue = { quantity, action ->
            this.productDetailDialogViewModel.sendFirebaseEvent(if (action == SelectorActions.INCREASE) {
                AnalyticsRepositoryImpl.FirebaseProductDetailInternalEvents.INCREASE_ITEM_QUANTITY
            } else {
                AnalyticsRepositoryImpl.FirebaseProductDetailInternalEvents.DECREASE_ITEM_QUANTITY
            }.key)
        }
    }

    /**
     * addedItem is set when the button is clicked, before addOffer finishes, so it is true even if
     * the add fails.
     */
    private fun setupButtons() {
        requireView().findViewById<OutlinedButton>(R.id.buttonAddInShipping).setOnClickListener {
            this.productDetailDialogViewModel.sendFirebaseEvent(AnalyticsRepositoryImpl.FirebaseProductDetailInternalEvents.ADD_TO_CART.key)
            addOfferInShipping {
                openHome()
            }
            addedItem = true
        }
        // Passes the toggle's new value and the loaded product's id. Nothing happens before a
        // product is loaded.
        requireView().findViewById<Favorite>(R.id.favoriteProduct).onFavoriteChange = {
            productDetailDialogViewModel.state.page.value?.product?.also { product ->
                productDetailDialogViewModel.favoriteProduct(it, product.id)
            }
        }
    }

    private fun setupFragmentListener() {
        setFragmentResultListener("ProductImagesDialog_Listener") {
            _, _ -> requireView().findViewById<NestedScrollView>(R.id.scrollProduct).visibility = View.VISIBLE
        }
    }

    /**
     * The quantity is read when the method is called. On success, the steps run in order: the
     * virtual-stock dialog check, then the cart-changed notification, then the caller's callback.
     */
    private fun addOfferInShipping(callback: () -> Unit = {}) {
        val quantity = requireView().findViewById<QuantitySelector>(R.id.quantitySelectorProductQuantity).currentValue
        productDetailDialogViewModel.addOffer(
            context = requireContext(),
            quantity = quantity, shoppingCartInfo = shoppingCartInfo) {
            virtualStock()
            notifyCartChanged()
            callback()
        }
    }

    /**
     * The flag is set even when the fragment has no context. The broadcast is sent only while the
     * fragment is attached.
     */
    internal fun notifyCartChanged() {
        shoppingCartChanged = true
        this.context?.also {
            this.activity?.sendBroadcast(Actions.cartQuantityChanged(it))
        }
    }

    /**
     * Checks all carts, or an empty list when there is no cart, against the loaded page's pharmacy
     * id, which falls back to 0.
     */
    internal fun virtualStock() {
        this.context?.let {
            (productDetailDialogViewModel.state.shoppingCart.value?.carts
                ?: emptyList()).showVirtualStockDialogIfNeeded(
                context = it,
                pharmacyId = productDetailDialogViewModel.state.page.value?.pharmacy?.id.orZero())
        }
    }

    companion object {
        /**
         * Result key sent from onDestroy when the cart changed during this dialog's lifetime.
         */
        const val LISTENER = "ProductDetailDialog_Listener"

        /**
         * pharmacyId may be null, in which case getProduct receives null. Both flags default to
         * false.
         */
        fun newInstance(productPage: String, pharmacyId: Long? = null, openBySearchList: Boolean = false, isFromPharmacy  :Boolean = false) = ProductDetailDialog().apply {
            arguments = bundleOf("PRODUCT_PAGE" to productPage,
                "PHARMACY_ID" to pharmacyId,
                "OPEN_BY_SEARCH_LIST" to openBySearchList,
                "IS_FROM_PHARMACY" to isFromPharmacy)
        }
    }
}

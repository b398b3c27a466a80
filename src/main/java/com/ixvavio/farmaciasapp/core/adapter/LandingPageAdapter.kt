/*
 * Turns a list of landing-page components into RecyclerView rows and passes every click and cart
 * action from those rows and their nested carousels to one LandingPageAdapterListener. Assigning
 * landingPageData filters the components into items. Those items drive getItemCount and
 * getItemViewType, which returns the type's ordinal, and onCreateViewHolder picks a layout from
 * that ordinal. onBindViewHolder then wires each holder's custom view to its component. Stores and
 * the shopping cart are pushed in from outside: a pharmacy row asks the listener to load stores
 * until stores arrive or storeInitialized is set, and a product carousel records what changed so
 * the next cart assignment can update just that carousel. Nested CarouselItemsAdapter instances
 * get this adapter as their listener, and the overrides at the end relay their events unchanged.
 */
package com.ixvavio.farmaciasapp.core.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.BannerSlider
import com.ixvavio.farmaciasapp.core.ui.BannerSliderSquare
import com.ixvavio.farmaciasapp.core.ui.BannerWheel
import com.ixvavio.farmaciasapp.core.ui.ButtonFilledOutlined
import com.ixvavio.farmaciasapp.core.ui.Categories
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.SectionCard
import com.ixvavio.farmaciasapp.core.ui.safeLet
import com.ixvavio.farmaciasapp.io.model.LandingPageComponent
import com.ixvavio.farmaciasapp.io.model.LandingPageType
import com.ixvavio.farmaciasapp.io.model.SearchOffer
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.io.model.Store

/**
 * isFromPharmacy is passed only to the carousels built for PRODUCTS rows; the pharmacy carousel is
 * created without it.
 */
class LandingPageAdapter(
        val listenerLandingPage: LandingPageAdapterListener,
        private val isFromPharmacy: Boolean = false
): RecyclerView.Adapter<LandingPageViewHolder>(), CarouselItemsAdapter.AdapterListener {

    /**
     * Assigning stores rebinds every row, which is how a PHARMACIES row that first asked the
     * listener for stores later shows them.
     */
    var stores: List<Store> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Each cart assignment goes through setupChanges, so it either updates one recorded carousel
     * or refreshes the whole list.
     */
    var shoppingCart: ShoppingCart? = null
        set(value) {
            field = value
            setupChanges(value)
        }
    /**
     * Only read when a PHARMACIES row is bound; changing it alone does not trigger a rebind.
     */
    var isUserLogged: Boolean = false

    /**
     * While false and stores is empty, binding a PHARMACIES row requests stores again; once true,
     * an empty store list is shown as an empty carousel instead.
     */
    var storeInitialized: Boolean = false

    /**
     * Derived only from landingPageData; assigning it refreshes the whole list.
     */
    private var items = listOf<LandingPageItem>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Builds the rows in the same order as the components, so the visible order follows the input
     * list.
     */
    var landingPageData: List<LandingPageComponent> = listOf()
        set(value) {
            var items: MutableList<LandingPageItem> = mutableListOf()
            value.forEach {
                // Components whose type string LandingPageType.from cannot map produce no row.
                val type = LandingPageType.from(it.type) ?: return@forEach
                // A component with no offers and null or empty data is dropped, unless it is one
                // of four types that render without either. For example, a CATEGORIES component
                // with an empty data list and null offers is skipped, while a TEXT_BLOCK with both
                // missing is kept.
                if (it.data.isNullOrEmpty() && it.offers == null &&
                        type != LandingPageType.PHARMACIES &&
                        type != LandingPageType.BUTTON_FILLED &&
                        type != LandingPageType.BUTTON_OUTLINED &&
                        type != LandingPageType.TEXT_BLOCK)
                    return@forEach
                items.add(LandingPageItem(type, it))
            }

            // This assigns the backing list through its setter, which calls notifyDataSetChanged;
            // the local variable of the same name only holds the list being built.
            this.items = items
            field = value
        }

    /**
     * Set together with positionChange by a product carousel's onChangeCart callback, then used
     * and cleared by the next shoppingCart assignment.
     */
    var adapterChange: CarouselItemsAdapter? = null
    var positionChange: Int? = null
    var fragmentView: Fragment? = null

    /**
     * viewType is the ordinal from getItemViewType. PHARMACIES and PRODUCTS share one layout but
     * get different holders, and both button types share one holder. Any ordinal without a branch
     * yields null, and the trailing !! then throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LandingPageViewHolder {
        return when (viewType) {
            LandingPageType.BANNER_SINGLE.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_banners_single, parent, false)
                LandingPageViewHolder.BannerSingleViewHolder(view)
            }
            LandingPageType.BANNER_SLIDER.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_banners, parent, false)
                LandingPageViewHolder.BannerSliderViewHolder(view)
            }
            LandingPageType.PHARMACIES.ordinal -> {
                val viewRow = LayoutInflater.from(parent.context).inflate(R.layout.row_section_card, parent, false)
                LandingPageViewHolder.PharmaciesViewHolder(viewRow)
            }
            LandingPageType.CATEGORIES.ordinal -> {
                val viewRow = LayoutInflater.from(parent.context).inflate(R.layout.row_categories, parent, false)
                LandingPageViewHolder.CategoriesViewHolder(viewRow)
            }
            LandingPageType.PRODUCTS.ordinal -> {
                val viewRow = LayoutInflater.from(parent.context).inflate(R.layout.row_section_card, parent, false)
                LandingPageViewHolder.ProductsViewHolder(viewRow)
            }
            LandingPageType.BANNER_CAROUSEL.ordinal -> {
               val view = LayoutInflater.from(parent.context).inflate(R.layout.row_banner_wheel, parent, false)
                LandingPageViewHolder.BannerCarouselViewHolder(view)
            }
            LandingPageType.BUTTON_FILLED.ordinal, LandingPageType.BUTTON_OUTLINED.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_button_filled_outlined, parent, false)
                LandingPageViewHolder.ButtonFilledOutlinedViewHolder(view)
            }
            LandingPageType.TEXT_BLOCK.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.text_block, parent, false)
                LandingPageViewHolder.TextBlockViewHolder(view)
            }
            LandingPageType.BANNER_SQUARE.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_banner_square, parent, false)
                LandingPageViewHolder.BannerSliderSquareViewHolder(view)
            }
            else -> null
        } !!
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: LandingPageViewHolder, position: Int) {
        // getOrNull lets a stale position bind with a null item, which is why every branch below
        // uses safe calls.
        val item = items.getOrNull(position)
        val itemView = holder.itemView
        when (holder) {
            is LandingPageViewHolder.BannerSingleViewHolder -> {
                val bannerSingle = itemView.findViewById<BannerSlider>(R.id.bannerSingle)
                // A single banner uses the same BannerSlider view as the slider row, switched by
                // this flag.
                bannerSingle.isBannerSingle = true
                // With null data the banners are not reassigned, so a recycled holder keeps the
                // banners it showed before.
                item?.component?.data?.let {
                    bannerSingle.banners = it.toMutableList()
                }
                // The lambda captures this row's item, so the listener learns which section type
                // was tapped.
                bannerSingle.onBannerSelected = { action: SmartAction, tag: String? ->
                    listenerLandingPage.onActionClicked(action, item?.type, tag)
                }
            }
            is LandingPageViewHolder.BannerSliderViewHolder -> {
                val bannerSlider = itemView.findViewById<BannerSlider>(R.id.bannerSlider)
                item?.component?.data?.let {
                    bannerSlider.banners = it.toMutableList()
                }
                bannerSlider.onBannerSelected = { action: SmartAction, tag: String? ->
                    listenerLandingPage.onActionClicked(action, item?.type, tag)
                }
            }
            is LandingPageViewHolder.PharmaciesViewHolder -> {
                val section = itemView.findViewById<SectionCard>(R.id.sectionProducts)
                // The first bind with no stores only asks the listener to load them and clears any
                // carousel. When stores are assigned later, the full refresh rebinds this row into
                // the else branch.
                if (stores.isEmpty() && !storeInitialized) {
                    listenerLandingPage.initStores(item?.component?.params)
                    section.adapter = null
                }
                else {
                    // Reusing the carousel already attached to the section avoids building a new
                    // adapter each time the row is rebound.
                    val adapter = if (section.adapter == null) CarouselItemsAdapter(this)
                    else (section.adapter as CarouselItemsAdapter)
                    adapter.addStores(stores)
                    adapter.isUserLogged = isUserLogged
                    section.label = item?.component?.title
                    section.isPharmacyCard = true
                    section.onSeeMoreOnClickListener = {
                        listenerLandingPage.onOrderPharmaciesClicked()
                    }
                    // The adapter is attached only when it was newly created; a reused one is
                    // already in place.
                    if (section.adapter == null) section.adapter = adapter
                }
            }
            is LandingPageViewHolder.CategoriesViewHolder -> {
                val categories = itemView.findViewById<Categories>(R.id.categories)
                item?.component?.data?.let {
                    categories.categories = it
                }
                categories.onActionClickedListener = { action: SmartAction, tag: String? ->
                    listenerLandingPage.onActionClicked(action, item?.type, tag)
                }
            }
            is LandingPageViewHolder.ProductsViewHolder -> {
                // Unlike the pharmacy row, a fresh carousel is built on every bind, so the
                // carousel reference recorded by onChangeCart belongs to the most recent bind.
                val adapter = CarouselItemsAdapter(this, isFromPharmacy)
                // offers take priority. Only when offers is null are data entries turned into
                // SearchOffer, and only entries whose offer, product and pharmacy are all non-null
                // survive. For example, three entries where one lacks a pharmacy give two offers.
                item?.component?.offers?.let {
                    adapter.addOffers(it, shoppingCart, item.component?.title)
                } ?: item?.component?.data?.let {
                    val offers = it.mapNotNull { d ->
                        safeLet(d.offer, d.product, d.pharmacy){ offer, product, pharmacy ->
                            SearchOffer(offer, product, pharmacy)
                        }
                    }
                    adapter.addOffers(offers, shoppingCart, item.component?.title)
                }
                // Records which carousel and item position changed, so the shoppingCart assignment
                // that follows can update just that position.
                adapter.onChangeCart = {
                    adapterChange = adapter
                    positionChange = it
                }
                val section = itemView.findViewById<SectionCard>(R.id.sectionProducts)
                section.adapter = adapter
                section.label = item?.component?.title
                // Tapping "see more" does nothing unless both the item and its component action
                // exist.
                section.onSeeMoreOnClickListener = {
                    val action = item?.component?.action
                    if ((item != null) && (action != null))
                        listenerLandingPage.onActionClicked(action, item.type, item.component?.title)
                }
            }
            is LandingPageViewHolder.BannerCarouselViewHolder -> {
                val bannerCarousel = itemView.findViewById<BannerWheel>(R.id.bannerWheel)
                // The banner wheel and the square slider receive the whole component, not just its
                // data list.
                bannerCarousel.banners = item?.component
                bannerCarousel.onBannerSelected = { action: SmartAction, tag: String? ->
                    listenerLandingPage.onActionClicked(action, item?.type, tag)
                }
            }
            is LandingPageViewHolder.ButtonFilledOutlinedViewHolder -> {
                val button = itemView.findViewById<ButtonFilledOutlined>(R.id.buttonFilledOutlined)
                button.component = item?.component
                button.onButtonSelected = { action, tag ->
                    listenerLandingPage.onActionClicked(action, item?.type, tag)
                }
            }
            is LandingPageViewHolder.TextBlockViewHolder -> {
                val labelTitle = itemView.findViewById<Label>(R.id.labelTitleBlock)
                labelTitle.setText(item?.component?.title)
                // A null or empty title hides the title label, while the body text is always set,
                // even when it is null.
                labelTitle.visibility = if (item?.component?.title.isNullOrEmpty()) View.GONE else View.VISIBLE
                val labelText = itemView.findViewById<Label>(R.id.labelTextBlock)
                labelText.setText(item?.component?.text)
            }
            is LandingPageViewHolder.BannerSliderSquareViewHolder -> {
                val bannerSquare = itemView.findViewById<BannerSliderSquare>(R.id.bannerSquare)
                bannerSquare.banners = item?.component
                bannerSquare.onBannerSelected = { action, tag ->
                    listenerLandingPage.onActionClicked(action, item?.type, tag)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Unlike onBindViewHolder, this indexes directly, so a position outside items throws.
        return items[position].type.ordinal
    }

    // Updates only the carousel whose cart changed; without one, refreshes the whole list
    private fun setupChanges(shoppingCart: ShoppingCart?) {
        // Both values are cleared after use, so a later cart change with no new carousel event
        // falls back to notifyDataSetChanged.
        safeLet(adapterChange, positionChange) { adapterChange, positionChange ->
            adapterChange.changeOffersPosition(shoppingCart, positionChange)
            this.adapterChange = null
            this.positionChange = null
        } ?: notifyDataSetChanged()
    }

    /**
     * This override and the ones after it forward carousel events to the page listener with the
     * same arguments; the adapter keeps no state of its own for them.
     */
    override fun onAddProductClicked(product: SearchOffer, pharmacyId: Long, displayName: String?) {
        listenerLandingPage.onAddProductClicked(product, pharmacyId, displayName)
    }

    override fun onFavoriteChanged(favorite: Boolean, storeId: Long) {
        listenerLandingPage.onFavoriteChanged(favorite, storeId)
    }

    override fun onChangeItemQuantity(shoppingCartItem: ShoppingCartItem, pharmacyId: Long, quantity: Int) {
        listenerLandingPage.onChangeItemQuantity(shoppingCartItem, pharmacyId, quantity)
    }

    override fun onProductClicked(product: SearchOffer, displayName: String?) {
        listenerLandingPage.onProductClicked(product, displayName)
    }

    override fun onPharmacyClicked(store: Store) {
        listenerLandingPage.onPharmacyClicked(store)
    }

}

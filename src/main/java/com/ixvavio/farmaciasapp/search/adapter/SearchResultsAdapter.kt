/*
 * Feeds a RecyclerView with search results: an optional pharmacy header, one row per offered
 * product, a no-results row and a trailing load-more row. Callers assign the public properties,
 * whose setters each call notifyDataSetChanged, and append further pages through addOffers.
 * getItemCount and getItemViewType derive the row layout from pharmacy, offers, searchInfo and
 * hasMore together. onBindViewHolder maps positions back to offer indices with the same one-row
 * shift for the pharmacy header. Binding the load-more row is what asks the listener for the next
 * page, and product taps reach the listener as SmartActions.
 */
package com.ixvavio.farmaciasapp.search.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.ui.CoverPharmacyImage
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.TagList
import com.ixvavio.farmaciasapp.core.ui.TextLink
import com.ixvavio.farmaciasapp.io.model.FilterTag
import com.ixvavio.farmaciasapp.io.model.OfferProduct
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import com.ixvavio.farmaciasapp.io.model.PharmacyShipping
import com.ixvavio.farmaciasapp.io.model.SearchFilter
import com.ixvavio.farmaciasapp.io.model.SearchInfo
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.io.model.Tag
import com.ixvavio.farmaciasapp.search.R
import com.squareup.picasso.Picasso

class SearchResultsAdapter(private val listener: AdapterListener) : RecyclerView.Adapter<SearchResultsAdapter.ViewHolder>() {

    var searchInfo: SearchInfo? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Assigning a list replaces the results; a non-empty list turns the load-more row on, while
     * null or an empty list turns it off.
     */
    var offers: MutableList<OfferProduct>? = null
        set(value) {
            field = value
            hasMore = value?.isNotEmpty() == true
            notifyDataSetChanged()
        }

    var searchFilter: SearchFilter? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var pharmacy: Pharmacy? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var pharmacyShipping: PharmacyShipping? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Appends a page to the held list in place, and sets hasMore even when offers is null and
     * nothing is appended. An empty page sets hasMore false, which removes the load-more row and
     * stops paging. Example: with 20 offers held, adding 10 gives 30 with hasMore true, so the
     * next bind of the last row requests offset 30.
     */
    fun addOffers(offers: List<OfferProduct>) {
        this.offers?.addAll(offers)
        hasMore = offers.isNotEmpty()
        notifyDataSetChanged()
    }

    /**
     * Written only by the offers setter and addOffers; when true, getItemCount adds one trailing
     * row and the last position becomes the load-more row.
     */
    private var hasMore = false

    /**
     * onLoadMore receives the number of offers already held as its offset; onActionClicked
     * receives the SmartAction of a tapped product.
     */
    interface AdapterListener {
        fun onLoadMore(offset: Int)
        fun onActionClicked(action: SmartAction)
    }

    /**
     * View types are passed to RecyclerView as these ordinals, and getItemViewType and
     * onCreateViewHolder both compare against ordinal values.
     */
    enum class ViewType {
        PRODUCT_VIEW_TYPE,
        CATALOG_PRODUCT_VIEW_TYPE,
        LOAD_MORE_VIEW_TYPE,
        NO_OFFERS,
        PHARMACY,
        NONE
    }

    /**
     * Example with a pharmacy, 3 offers and hasMore: itemCount is 5, so position 0 is PHARMACY,
     * positions 1 to 3 are offers 0 to 2, and position 4 is LOAD_MORE.
     */
    override fun getItemViewType(position: Int): Int {
        // With a pharmacy, its header takes position 0 and offers start at 1
        if (pharmacy != null) {
            if (position == 0) {
                return ViewType.PHARMACY.ordinal
            }

            if (hasMore && position == itemCount - 1) {
                return ViewType.LOAD_MORE_VIEW_TYPE.ordinal
            }

            // With a pharmacy but null or empty offers, every other non-load-more position gets
            // the empty NONE layout.
            if (offers.isNullOrEmpty()) {
                return ViewType.NONE.ordinal
            }

            val offer = offers?.get(position - 1)
            // More than one variant in the offer selects the catalog layout; one, zero or a null
            // list selects the plain product layout.
            val variantsCount = offer?.offers?.size ?: 0
            return when {
                variantsCount > 1 -> ViewType.CATALOG_PRODUCT_VIEW_TYPE.ordinal
                else -> ViewType.PRODUCT_VIEW_TYPE.ordinal
            }
        }

        // Without a pharmacy, position 0 with null or empty offers is the no-results row.
        if (position == 0 && offers.isNullOrEmpty()) {
            return ViewType.NO_OFFERS.ordinal
        }

        if (hasMore && position == itemCount - 1) {
            return ViewType.LOAD_MORE_VIEW_TYPE.ordinal
        }

        // Without a header, positions map directly to offer indices.
        val offer = offers!![position]
        val variantsCount = offer.offers?.size ?: 0
        return when {
            variantsCount > 1 -> ViewType.CATALOG_PRODUCT_VIEW_TYPE.ordinal
            else -> ViewType.PRODUCT_VIEW_TYPE.ordinal
        }
    }

    /**
     * Inflates one layout per view type; any other integer falls to null, and the elvis turns that
     * into a NullPointerException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            ViewType.CATALOG_PRODUCT_VIEW_TYPE.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_search_catalog_product, parent, false)
                ViewHolder.CatalogProductViewHolder(view)
            }
            ViewType.PRODUCT_VIEW_TYPE.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_search_product, parent, false)
                ViewHolder.ProductViewHolder(view)
            }
            ViewType.NO_OFFERS.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_search_no_records, parent, false)
                ViewHolder.NoOffersViewHolder(view)
            }
            ViewType.LOAD_MORE_VIEW_TYPE.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_load_more, parent, false)
                ViewHolder.LoadMoreViewHolder(view)
            }
            ViewType.PHARMACY.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_search_pharmacy, parent, false)
                ViewHolder.PharmacyViewHolder(view)
            }
            ViewType.NONE.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_empty, parent, false)
                ViewHolder.NoneViewHolder(view)
            }
            else -> {
                null
            }
        } ?: throw NullPointerException()
    }

    /**
     * Sums the header, the offers, a no-results row and a load-more row. Example: pharmacy set,
     * offers empty, searchInfo set, hasMore false gives 1 + 0 + 1 = 2.
     */
    override fun getItemCount(): Int {
        var itemCount = if (pharmacy != null) 1 else 0

        if (offers != null) {
            itemCount += offers!!.size
        }

        // Extra row for the "no records" view after a search with no results
        if (searchInfo != null && offers?.isEmpty() == true) {
            itemCount += 1
        }

        if (hasMore) {
            itemCount += 1
        }

        return itemCount
    }


    /**
     * Finds the filter whose filter field matches the tag and marks its option with the same value
     * selected; returns silently when no filter or option matches. It does not call
     * notifyDataSetChanged.
     */
    fun onTagAdded(filterTag: FilterTag) {
        val filterMenu = searchFilter?.filters?.find {
            filterTag.filter == it.filter
        } ?: return

        val filterOption = filterMenu.options?.find {
            it.value == filterTag.value
        }

        if (filterOption != null) {
            filterOption.selected = true
        }
    }

    /**
     * Mirror of onTagAdded: the matching option is marked unselected, with the same silent return
     * when nothing matches.
     */
    fun onTagRemoved(filterTag: FilterTag) {
        val filterMenu = searchFilter?.filters?.find {
            filterTag.filter == it.filter
        } ?: return

        val filterOption = filterMenu.options?.find {
            it.value == filterTag.value
        }

        if (filterOption != null) {
            filterOption.selected = false
        }
    }

    /**
     * Product rows subtract one from the position when a pharmacy header occupies position 0,
     * matching getItemViewType.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is ViewHolder.ProductViewHolder) {
            handleOfferView(holder.itemView, offers?.get(if (pharmacy != null) position - 1 else position) ?: throw NullPointerException(), false)
        } else if (holder is ViewHolder.CatalogProductViewHolder) {
            handleOfferView(holder.itemView, offers?.get(if (pharmacy != null) position - 1 else position) ?: throw NullPointerException(), true)
        } else if (holder is ViewHolder.LoadMoreViewHolder) {
            // Binding, not scrolling, triggers the page request, so the load-more row only asks
            // for more once RecyclerView binds it.
            listener.onLoadMore(offset = offers?.size ?: 0)
        } else if (holder is ViewHolder.PharmacyViewHolder) {
            // Picasso loads the cover and logo images asynchronously into the header views.
            Picasso.get().load(pharmacy?.coverImages?.image?.fullSize).into(holder.itemView.findViewById<CoverPharmacyImage>(R.id.imageCoverPharmacy))
            Picasso.get().load(pharmacy?.picture?.smallSize).into(holder.itemView.findViewById<ImageView>(R.id.imagePharmacyGroupLogo))
            holder.itemView.findViewById<Label>(R.id.labelPharmacySearchName).text = pharmacy?.name

            // The header cannot be bound without shipping data; a null pharmacyShipping throws
            // here.
            if (pharmacyShipping == null) throw NullPointerException()

            // Takes the fastest service when it is a delivery, otherwise the cheapest; within a
            // delivery service the fastest rate is shown, otherwise the cheapest rate.
            val service = if (pharmacyShipping?.fastestService?.isDelivery == true) pharmacyShipping?.fastestService else pharmacyShipping?.cheapestService
            val rate = if (service?.isDelivery == true) service.fastestRate else service?.cheapestRate

            // A price of exactly 0.0 swaps the price label for a single tag; each branch sets both
            // visibilities so a reused header shows only one of them.
            if (rate?.price == 0.0) {
                holder.itemView.findViewById<TagList>(R.id.deliveryFreeTagsSearch).visibility = View.VISIBLE
                holder.itemView.findViewById<Label>(R.id.labelPharmacySearchPrice).visibility = View.GONE
                holder.itemView.findViewById<TagList>(R.id.deliveryFreeTagsSearch).setTags(mutableListOf(
                    Tag(text = "FRETE GRÁTIS", backgroundColor = "#06BAB2", textColor = "#FFFFFF", borderColor = "#06BAB2")
                ))
            } else {
                holder.itemView.findViewById<TagList>(R.id.deliveryFreeTagsSearch).visibility = View.GONE
                holder.itemView.findViewById<Label>(R.id.labelPharmacySearchPrice).visibility = View.VISIBLE
                // Two decimals via String.format with the default locale, e.g. 12.5 becomes "R$
                // 12.50", or "R$ 12,50" where the locale uses a comma.
                holder.itemView.findViewById<Label>(R.id.labelPharmacySearchPrice).text = "R$ " + String.format("%.2f", rate?.price)
            }

            holder.itemView.findViewById<Label>(R.id.labelPharmacySearchCategory).text = "${pharmacyShipping!!.category.name}, ${service?.title}"

            holder.itemView.findViewById<Label>(R.id.labelPharmacySearchTime).text = "${rate?.time} ${rate?.timeTye?.title}"
            holder.itemView.findViewById<Label>(R.id.labelPharmacySearchDistance).text = pharmacy!!.address.geolocationPoint.distanceFromCustomerTitle

            // The empty-search box and the divider are opposites: no offers shows the box and
            // hides the divider.
            holder.itemView.findViewById<LinearLayout>(R.id.containerEmptySearchPharmacy).visibility = if (offers?.isNotEmpty() == true) View.GONE else View.VISIBLE
            holder.itemView.findViewById<RelativeLayout>(R.id.linePharmacySearchDivider).visibility = if (offers.isNullOrEmpty()) View.GONE else View.VISIBLE

            // Opens the pharmacy with the chosen service's first warehouse id, or -1 when that
            // service lists none.
            holder.itemView.findViewById<TextLink>(R.id.linkSeeMore).setOnClickListener {
                val intent = Actions.openPharmacy(
                    holder.itemView.context,
                    pharmacyId = pharmacy?.id ?: throw NullPointerException(),
                    pharmacyWarehouseId = service?.warehouses?.get(0)?.id ?: -1
                )

                holder.itemView.context.startActivity(intent)
            }
        }
    }

    /**
     * Fills one product row from an offer for both product layouts; isCatalog only suppresses the
     * free-shipping tag. Every optional view gets an explicit visibility because rows are
     * recycled.
     */
    private fun handleOfferView(rootView: View, offer: OfferProduct, isCatalog: Boolean) {
        rootView.findViewById<ImageView>(R.id.imageSearchProduct).let { image ->
            Picasso.get().load(offer.picture.smallSize).into(image)
        }

        rootView.findViewById<Label>(R.id.labelSearchProductName).text = offer.name
        rootView.findViewById<Label>(R.id.labelSearchProductPrice).text = "R$" + String.format("%.2f", offer.cheapestOfferPrice)

        if (!offer.brand?.name.isNullOrEmpty()) {
            rootView.findViewById<Label>(R.id.labelSearchProductBrand).visibility = View.VISIBLE
            rootView.findViewById<Label>(R.id.labelSearchProductBrand).text = offer.brand?.name
        } else {
            rootView.findViewById<Label>(R.id.labelSearchProductBrand).visibility = View.GONE
        }

        // Old price is struck through only for single offers whose original price differs from the current one
        if ((offer.offers?.size ?: 0) == 1 && (offer.offers?.get(0)?.warehouses?.get(0)?.priceOriginal ?: 0.0) > 0) {
            // Both prices come from the first warehouse of the first variant, with missing values
            // counted as 0.0; e.g. priceOriginal 30.0 and price 25.0 shows a struck "R$30.00".
            if ((offer.offers?.get(0)?.warehouses?.get(0)?.priceOriginal
                    ?: 0.0) != (offer.offers?.get(0)?.warehouses?.get(0)?.price ?: 0.0)) {
                rootView.findViewById<Label>(R.id.labelSearchProductOldPrice).apply {
                    visibility = View.VISIBLE
                    text = "R$" + String.format("%.2f", offer.offers?.get(0)?.warehouses?.get(0)?.priceOriginal)
                    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }
            } else {
                rootView.findViewById<Label>(R.id.labelSearchProductOldPrice).visibility = View.GONE
            }
        } else {
            rootView.findViewById<Label>(R.id.labelSearchProductOldPrice).visibility = View.GONE
        }

        // The tag list is rebuilt on every bind, so a recycled row never keeps tags from an
        // earlier offer.
        val tags = mutableListOf<Tag>()

        // A null shipping price counts as free, the same as 0.0.
        if (!isCatalog && (offer.shippingPrice == null || offer.shippingPrice == 0.0)) {
            tags.add(
                Tag(text = "FRETE GRÁTIS", backgroundColor = "#06BAB2", textColor = "#FFFFFF", borderColor = "#06BAB2")
            )
        }

        // Only single-variant offers get a discount tag, built as text like "-15%" from a
        // percentageDiscount of 15.
        if ((offer.offers?.size ?: 0) == 1 && (offer.offers?.get(0)?.warehouses?.get(0)?.percentageDiscount ?: 0) > 0) {
            tags.add(
                Tag(text = "-" + offer.offers?.get(0)?.warehouses?.get(0)?.percentageDiscount + '%', textColor = "#ffffff", backgroundColor = "#EF5960")
            )
        }

        rootView.findViewById<TagList>(R.id.labelSearchProductPriceTag).setTags(tags)

        // Taps forward the offer's smartAction to the listener; offers without one ignore taps.
        rootView.setOnClickListener {
            offer.smartAction?.let {
                listener.onActionClicked(it)
            }
        }
    }

    /**
     * The subclasses carry no fields; they only mark the row kind so onBindViewHolder can branch
     * with is checks.
     */
    sealed class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class ProductViewHolder(view: View) : ViewHolder(view)
        class CatalogProductViewHolder(view: View) : ViewHolder(view)
        class NoOffersViewHolder(view: View) : ViewHolder(view)
        class LoadMoreViewHolder(view: View) : ViewHolder(view)
        class PharmacyViewHolder(view: View) : ViewHolder(view)
        class NoneViewHolder(view: View) : ViewHolder(view)
    }

}

/*
 * Turns a landing page's list of components into a flat list of typed rows and shows each row in a
 * RecyclerView. Setting landingPageData rebuilds that row list, and assigning the list refreshes
 * the view. getItemViewType returns the row type's ordinal, onCreateViewHolder maps that number
 * back to a layout and holder class, and onBindViewHolder fills the row based on the holder's
 * class. Brand, pharmacy and department rows each hold a horizontal nested adapter. Each click
 * handler here passes its element's SmartAction, when it is not null, to the one AdapterListener
 * given to the constructor.
 */
package com.ixvavio.farmaciasapp.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.ui.BannerSlider
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.OfferView
import com.ixvavio.farmaciasapp.core.ui.getPixelFromDp
import com.ixvavio.farmaciasapp.home.R
import com.ixvavio.farmaciasapp.io.model.Banner
import com.ixvavio.farmaciasapp.io.model.Brand
import com.ixvavio.farmaciasapp.io.model.Department
import com.ixvavio.farmaciasapp.io.model.LandingPage
import com.ixvavio.farmaciasapp.io.model.LandingPageType
import com.ixvavio.farmaciasapp.io.model.Offer
import com.ixvavio.farmaciasapp.io.model.OfferProduct
import com.ixvavio.farmaciasapp.io.model.PharmacyGroup
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.io.model.TextBlock
import com.squareup.picasso.Picasso

/**
 * The same listener is passed to every nested adapter. One callback therefore gets clicks from
 * top-level rows and from items inside the horizontal lists.
 */
class LandingPageAdapter(
    private val listener: AdapterListener
) : RecyclerView.Adapter<LandingPageAdapter.ViewHolder>() {

    /**
     * This is the adapter's only way to report clicks. It is called only with a non-null action,
     * so an element without a smartAction does nothing when tapped.
     */
    interface AdapterListener {
        fun onActionClicked(action: SmartAction)
    }

    /**
     * Every assignment rebuilds the whole row list, even when the same page is set again. Rows
     * follow the order of the components. A catalog or offer group can expand into several rows,
     * and a component type not handled below adds no row. Setting null gives an empty list rather
     * than null, so getItemCount returns 0.
     */
    var landingPageData: LandingPage? = null
        set(value) {
            // The rows are collected locally and assigned once at the end, so the items setter
            // refreshes the view a single time per page.
            val items = mutableListOf<LandingPageItem>()

            value?.let {
                for (c in it.page.components) {
                    // The raw component type is mapped to LandingPageType here. Any value that
                    // matches none of the branches below reaches else and is skipped.
                    val type = LandingPageType.from(c.type)

                    when (type) {
                        // The banner list is passed through unchanged. If it is null, the
                        // BannerSlider receives null when the row is bound.
                        LandingPageType.BANNER_SLIDER -> {
                            items.add(
                                LandingPageItem(
                                    LandingPageItemType.BANNERS,
                                    banners = c.banners
                                )
                            )
                        }
                        // Only the first element of bannerSimple is used. A null list gives a row
                        // whose banner is null, and binding then loads no image and sets no click
                        // handler.
                        LandingPageType.BANNER_SIMPLE_CONTAINER -> {
                            items.add(
                                LandingPageItem(
                                    LandingPageItemType.BANNER,
                                    banner = c.bannerSimple?.get(0)
                                )
                            )
                        }
                        // The brand list becomes one row, which is later shown in a horizontal
                        // InnerBrandsAdapter.
                        LandingPageType.BRAND_GROUP -> {
                            items.add(
                                LandingPageItem(
                                    LandingPageItemType.BRANDS,
                                    brands = c.brands
                                )
                            )
                        }
                        // The component's title becomes the row heading, shown in
                        // labelPharmacyGroupCompName. The groups themselves fill the nested
                        // pharmacy list.
                        LandingPageType.PHARMACY_GROUP -> {
                            items.add(
                                LandingPageItem(
                                    LandingPageItemType.PHARMACIES,
                                    pharmacyGroupName = c.title,
                                    pharmacies = c.pharmacyGroup
                                )
                            )
                        }
                        // As with pharmacies, the title becomes the heading
                        // (labelDepartmentGroupCompName) and the departments fill a nested
                        // horizontal list.
                        LandingPageType.DEPARTMENT_GROUP -> {
                            items.add(
                                LandingPageItem(
                                    LandingPageItemType.DEPARTMENTS,
                                    departmentGroupName = c.title,
                                    departments = c.departmentGroup
                                )
                            )
                        }
                        // This uses its own row type because binding loads the banner's
                        // bannerSimpleThin image rather than the mobile image. Only the first
                        // banner of bannerSlim is kept.
                        LandingPageType.BANNER_SLIM -> {
                            items.add(
                                LandingPageItem(
                                    LandingPageItemType.BANNER_SLIM,
                                    banner = c.bannerSlim?.get(0)
                                )
                            )
                        }
                        // Binding reads only indices 0 and 1 of this list, one for each square
                        // image.
                        LandingPageType.MOSAIC_2_SQUARES -> {
                            items.add(
                                LandingPageItem(
                                    LandingPageItemType.MOSAIC_2_SQUARES,
                                    banners = c.mosaic2Squares
                                )
                            )
                        }
                        // Three-square mosaics have no row type of their own. They reuse BANNERS,
                        // so they are shown in the same BannerSlider as a banner slider.
                        LandingPageType.MOSAIC_3_SQUARES -> {
                            items.add(
                                LandingPageItem(
                                    LandingPageItemType.BANNERS,
                                    banners = c.mosaic3Squares
                                )
                            )
                        }
                        // Like the three-square mosaic, this reuses the BANNERS row and the
                        // BannerSlider.
                        LandingPageType.MOSAIC_4_SQUARES -> {
                            items.add(
                                LandingPageItem(
                                    LandingPageItemType.BANNERS,
                                    banners = c.mosaic4Squares
                                )
                            )
                        }
                        // The whole TextBlock is kept, and its title and text go to two separate
                        // labels when bound.
                        LandingPageType.TEXT_BLOCK -> {
                            items.add(
                                LandingPageItem(
                                    LandingPageItemType.TEXT_BLOCK,
                                    text = c.textBlock
                                )
                            )
                        }
                        LandingPageType.CATALOG_PRODUCT -> {
                            // Catalog products are laid out two to a row, left and right. A null
                            // catalogProduct adds no rows.
                            val offers = c.catalogProduct
                            offers?.let { off ->
                                for (i in off.offers.indices step 2) {
                                    // An odd trailing offer gets a row of its own with no right
                                    // half. For example, five offers step through indices 0, 2
                                    // and 4, giving rows (0,1), (2,3) and (4).
                                    if (i < off.offers.size) {
                                        items.add(
                                            LandingPageItem(
                                                LandingPageItemType.CATALOG,
                                                productLeft = off.offers[i],
                                                productRight = off.offers.getOrNull(i + 1)
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        LandingPageType.OFFER_GROUP -> {
                            // Offers are paired two to a row in the same way as catalog products.
                            // A null offerGroup adds no rows.
                            val offers = c.offerGroup
                            offers?.let { off ->
                                for (i in off.offers.indices step 2) {
                                    // As with the catalog pairs, an odd trailing offer gets a row
                                    // with no right half. For example, three offers give rows
                                    // (0,1) and (2), and none gives no rows.
                                    if (i < off.offers.size) {
                                        items.add(
                                            LandingPageItem(
                                                LandingPageItemType.OFFER,
                                                offerLeft = off.offers[i],
                                                offerRight = off.offers.getOrNull(i + 1)
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }
            }

            // Assigning items runs its setter, which calls notifyDataSetChanged for a full
            // refresh.
            this.items = items
            // The raw page is stored only after the rows are built, so the getter returns the last
            // page that was set.
            field = value
        }

    /**
     * Holds the flat rows that getItemCount, getItemViewType and onBindViewHolder read. It is null
     * until landingPageData is first set, and every assignment triggers a full refresh.
     */
    private var items: List<LandingPageItem>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Each entry's ordinal is used as the RecyclerView view type. getItemViewType and
     * onCreateViewHolder both use ordinal, so the two stay consistent whatever order the entries
     * have.
     */
    enum class LandingPageItemType {
        BANNERS,
        BANNER,
        OFFER,
        BRANDS,
        CATALOG,
        PHARMACIES,
        DEPARTMENTS,
        BANNER_SLIM,
        MOSAIC_2_SQUARES,
        TEXT_BLOCK
    }

    /**
     * One row of the list. Only the fields that match its type are filled in and the rest stay
     * null. For example, a CATALOG row uses only productLeft and productRight.
     */
    data class LandingPageItem(
        val type: LandingPageItemType,
        val banner: Banner? = null,
        val banners: List<Banner>? = null,
        val offerLeft: Offer? = null,
        val offerRight: Offer? = null,
        val productLeft: OfferProduct? = null,
        val productRight: OfferProduct? = null,
        val brands: List<Brand>? = null,
        val pharmacies: List<PharmacyGroup>? = null,
        val pharmacyGroupName: String? = null,
        val departmentGroupName: String? = null,
        val departments: List<Department>? = null,
        val text: TextBlock? = null
    )

    /**
     * The subclasses have no fields. They exist so onBindViewHolder can pick its binding code by
     * class, and every child view is looked up with findViewById on each bind.
     */
    abstract class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class BannersViewHolder(view: View) : ViewHolder(view)
        class BannerViewHolder(view: View) : ViewHolder(view)
        class OfferViewHolder(view: View) : ViewHolder(view)
        class BrandsViewHolder(view: View) : ViewHolder(view)
        class CatalogViewHolder(view: View) : ViewHolder(view)
        class PharmaciesViewHolder(view: View) : ViewHolder(view)
        class DepartmentsViewHolder(view: View) : ViewHolder(view)
        class BannerSlimViewHolder(view: View) : ViewHolder(view)
        class Mosaic2SquaresViewHolder(view: View) : ViewHolder(view)
        class TextBlockViewHolder(view: View) : ViewHolder(view)
    }

    /**
     * Maps a view type, which is an enum ordinal, back to a layout and holder class. Each
     * LandingPageItemType entry has exactly one branch.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder: ViewHolder? = when {
            viewType == LandingPageItemType.BANNERS.ordinal -> {
                ViewHolder.BannersViewHolder(
                    LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_banners, parent, false))
            }
            viewType == LandingPageItemType.BANNER.ordinal -> {
                ViewHolder.BannerViewHolder(
                    LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_banner_landing_page, parent, false))
            }
            viewType == LandingPageItemType.OFFER.ordinal -> {
                ViewHolder.OfferViewHolder(
                    LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_offer, parent, false))
            }
            viewType == LandingPageItemType.BRANDS.ordinal -> {
                ViewHolder.BrandsViewHolder(
                    LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_brands, parent, false))
            }
            // CATALOG rows use row_product, whose two OfferViews are productLeft and productRight.
            viewType == LandingPageItemType.CATALOG.ordinal -> {
                ViewHolder.CatalogViewHolder(
                    LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_product, parent, false))
            }
            viewType == LandingPageItemType.PHARMACIES.ordinal -> {
                ViewHolder.PharmaciesViewHolder(
                    LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_pharmacies, parent, false))
            }
            viewType == LandingPageItemType.DEPARTMENTS.ordinal -> {
                ViewHolder.DepartmentsViewHolder(
                    LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_departments, parent, false))
            }
            viewType == LandingPageItemType.BANNER_SLIM.ordinal -> {
                ViewHolder.BannerSlimViewHolder(
                    LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_banner_slim, parent, false))
            }
            viewType == LandingPageItemType.MOSAIC_2_SQUARES.ordinal -> {
                ViewHolder.Mosaic2SquaresViewHolder(
                    LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_mosaic_2_squares, parent, false))
            }
            viewType == LandingPageItemType.TEXT_BLOCK.ordinal -> {
                ViewHolder.TextBlockViewHolder(
                    LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_text_block, parent, false))
            }
            else -> {
                // A view type that matches no entry produces null here.
                null
            }
        }

        // The !! turns a null holder into a NullPointerException. getItemViewType returns only
        // ordinals of enum entries, and each of them has a branch above.
        return viewHolder!!
    }

    /**
     * This is 0 both before any page is set and for a page that produced no rows.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * Chooses the binding code by holder class. That class was picked from the same row's type in
     * onCreateViewHolder, so the holder and the item's fields match.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The RecyclerView binds only positions below getItemCount. So when this runs, items is
        // not null.
        val item = items!![position]

        if (holder is ViewHolder.BannersViewHolder) {
            // The slider receives a mutable copy of the banner list, or null when the row has
            // none.
            holder.itemView.findViewById<BannerSlider>(R.id.bannerSlider)
                .setBanners(item.banners?.toMutableList())
            // The selection callback is set again on every bind, so a recycled slider reports the
            // banners of its current row.
            holder.itemView.findViewById<BannerSlider>(R.id.bannerSlider)
                .setOnBannerSelected {
                    it.smartAction?.let { a ->
                        listener.onActionClicked(a)
                    }
                }

        } else if (holder is ViewHolder.BannerViewHolder) {
            item.banner?.let {
                // Simple banners load the mobile fullSize image into imageBanner.
                Picasso
                    .get()
                    .load(it.image.mobile.fullSize)
                    .into(holder.itemView.findViewById<ImageView>(R.id.imageBanner))

                // The whole row is tappable and sends the banner's action when it has one.
                holder.itemView.setOnClickListener { _ ->
                    it.smartAction?.let { a ->
                        listener.onActionClicked(a)
                    }
                }
            }
        } else if (holder is ViewHolder.OfferViewHolder) {
            // Each OfferView can hold either a product or an offer. The product is set to null
            // first, and then the offer is set.
            holder.itemView.findViewById<OfferView>(R.id.offerLeft).setProduct(null)
            holder.itemView.findViewById<OfferView>(R.id.offerRight).setProduct(null)
            holder.itemView.findViewById<OfferView>(R.id.offerLeft).setOffer(item.offerLeft)
            // offerRight is null when the row holds the last offer of an odd-sized group.
            holder.itemView.findViewById<OfferView>(R.id.offerRight).setOffer(item.offerRight)

        } else if (holder is ViewHolder.CatalogViewHolder) {
            // This mirrors the offer row: the offer is cleared to null before the product is set.
            holder.itemView.findViewById<OfferView>(R.id.productLeft).setOffer(null)
            holder.itemView.findViewById<OfferView>(R.id.productRight).setOffer(null)
            holder.itemView.findViewById<OfferView>(R.id.productLeft).setProduct(item.productLeft)
            holder.itemView.findViewById<OfferView>(R.id.productRight).setProduct(item.productRight)

            // The click handlers capture this bind's item. A tap on the right half of an odd
            // trailing row finds productRight null and does nothing.
            holder.itemView.findViewById<OfferView>(R.id.productLeft).setOnClickListener {
                item.productLeft?.let {
                    it.smartAction?.let { a ->
                        listener.onActionClicked(a)
                    }
                }
            }

            holder.itemView.findViewById<OfferView>(R.id.productRight).setOnClickListener {
                item.productRight?.let {
                    it.smartAction?.let { a ->
                        listener.onActionClicked(a)
                    }
                }
            }

        } else if (holder is ViewHolder.BrandsViewHolder) {
            // A new nested adapter and layout manager are created on every bind, so a recycled row
            // never keeps the previous row's brands.
            val brandAdapter = InnerBrandsAdapter(listener)
            holder.itemView.findViewById<RecyclerView>(R.id.listBrands).layoutManager =
                LinearLayoutManager(holder.itemView.context, LinearLayoutManager.HORIZONTAL, false)
            holder.itemView.findViewById<RecyclerView>(R.id.listBrands).adapter = brandAdapter
            // Assigning brands calls notifyDataSetChanged on the nested adapter. This happens
            // after the adapter is attached to the list.
            brandAdapter.brands = item.brands

        } else if (holder is ViewHolder.PharmaciesViewHolder) {
            // This is built the same way as the brand row: a new horizontal adapter on each bind,
            // with the group title set on the heading label.
            val pharmacyAdapter = InnerPharmaciesAdapter(listener)

            holder.itemView.findViewById<Label>(R.id.labelPharmacyGroupCompName)
                .text = item.pharmacyGroupName

            holder.itemView.findViewById<RecyclerView>(R.id.listPharmacies).layoutManager = LinearLayoutManager(
                holder.itemView.context, LinearLayoutManager.HORIZONTAL, false)
            holder.itemView.findViewById<RecyclerView>(R.id.listPharmacies).adapter = pharmacyAdapter
            // Assigning pharmacies refreshes the nested list, which is already attached.
            pharmacyAdapter.pharmacies = item.pharmacies

        } else if (holder is ViewHolder.DepartmentsViewHolder) {
            // This follows the same pattern as the pharmacy row, but with the department layout
            // and labels.
            val departmentAdapter = InnerDepartmentAdapter(listener)

            holder.itemView.findViewById<Label>(R.id.labelDepartmentGroupCompName)
                .text = item.departmentGroupName

            holder.itemView.findViewById<RecyclerView>(R.id.listDepartments).layoutManager = LinearLayoutManager(
                holder.itemView.context, LinearLayoutManager.HORIZONTAL, false)
            holder.itemView.findViewById<RecyclerView>(R.id.listDepartments).adapter = departmentAdapter
            departmentAdapter.departments = item.departments

        } else if (holder is ViewHolder.BannerSlimViewHolder) {
            item.banner?.let {
                // Slim banners load bannerSimpleThin. Both that field and its fullSize are
                // nullable, so a missing one passes a null path to load.
                Picasso
                    .get()
                    .load(it.image.bannerSimpleThin?.fullSize)
                    .into(holder.itemView.findViewById<ImageView>(R.id.imageBannerSlim))

                holder.itemView.setOnClickListener { _ ->
                    it.smartAction?.let { a ->
                        listener.onActionClicked(a)
                    }
                }
            }
        } else if (holder is ViewHolder.TextBlockViewHolder) {
            // A null text block sets null on both labels.
            holder.itemView.findViewById<Label>(R.id.labelTextBlockTitle).text =
                item.text?.title
            holder.itemView.findViewById<Label>(R.id.labelTextBlockText).text =
                item.text?.text

        } else if (holder is ViewHolder.Mosaic2SquaresViewHolder) {
            // The first banner fills the left square and is the only one that responds to taps on
            // imageMosaic2Squares1.
            item.banners?.get(0)?.let { banner ->
                Picasso.get()
                    .load(banner.image.mobile.fullSize)
                    .into(holder.itemView.findViewById<ImageView>(R.id.imageMosaic2Squares1))

                holder.itemView.findViewById<ImageView>(R.id.imageMosaic2Squares1).setOnClickListener { _ ->
                    banner.smartAction?.let { a ->
                        listener.onActionClicked(a)
                    }
                }
            }

            // The second banner fills imageMosaic2Squares2. The list is read at index 1, so this
            // expects at least two banners.
            item.banners?.get(1)?.let { banner ->
                Picasso.get()
                    .load(banner.image.mobile.fullSize)
                    .into(holder.itemView.findViewById<ImageView>(R.id.imageMosaic2Squares2))

                holder.itemView.findViewById<ImageView>(R.id.imageMosaic2Squares2).setOnClickListener { _ ->
                    banner.smartAction?.let { a ->
                        listener.onActionClicked(a)
                    }
                }
            }
        }
    }

    /**
     * Returns the ordinal of the row's type, which onCreateViewHolder turns back into a holder.
     * Like binding, it reads items only at positions below getItemCount.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items!![position]
        return item.type.ordinal
    }

    /**
     * Shows brand logos in a horizontal list. Each tap sends the brand's action to the shared
     * listener.
     */
    class InnerBrandsAdapter(private val listener: AdapterListener) : RecyclerView.Adapter<InnerBrandsAdapter.ViewHolder>() {

        /**
         * Each assignment refreshes this nested list. The outer adapter assigns it once per bind.
         */
        var brands: List<Brand>? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_brand, parent, false)
            )
        }

        override fun getItemCount(): Int = brands?.size ?: 0

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val brand = brands!![position]

            // A brand without an image loads nothing into imageBrand.
            brand.image?.let { i ->
                Picasso
                    .get()
                    .load(i.smallSizeLow)
                    .into(holder.itemView.findViewById<ImageView>(R.id.imageBrand))
            }

            // The cast needs containerImageBrand to sit directly in a LinearLayout, or it throws
            // ClassCastException. The list edges get wider margins. For example, with three
            // brands, position 0 gets 20dp left and 5dp right, position 2 gets 5dp left and 20dp
            // right, and position 1 gets 5dp on both sides.
            val params = holder.itemView.findViewById<RelativeLayout>(R.id.containerImageBrand)
                .layoutParams as LinearLayout.LayoutParams

            // The first-position check comes first, so a single brand gets 20dp left and 5dp
            // right.
            if (position == 0) {
                params.setMargins(holder.itemView.getPixelFromDp(20), 0,
                    holder.itemView.getPixelFromDp(5), 0)

            } else if (position == itemCount - 1) {
                params.setMargins(holder.itemView.getPixelFromDp(5), 0,
                    holder.itemView.getPixelFromDp(20), 0)

            } else {
                params.setMargins(holder.itemView.getPixelFromDp(5), 0,
                    holder.itemView.getPixelFromDp(5), 0)
            }

            // Tapping the whole cell reports the brand's action, if it has one.
            holder.itemView.setOnClickListener {
                brand.smartAction?.let { a ->
                    listener.onActionClicked(a)
                }
            }
        }
    }

    /**
     * Shows pharmacy groups in a horizontal list, each cell with a name and logo. Taps go to the
     * shared listener.
     */
    class InnerPharmaciesAdapter(
        private val listener: AdapterListener
    ) : RecyclerView.Adapter<InnerPharmaciesAdapter.ViewHolder>() {

        var pharmacies: List<PharmacyGroup>? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_pharmacy, parent, false)
            )
        }

        override fun getItemCount(): Int = pharmacies?.size ?: 0

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val pharmacy = pharmacies!![position]

            holder.itemView.findViewById<Label>(R.id.labelPharmacyGroupName)
                .text = pharmacy.name

            // A missing picture or smallSize gives load a null path.
            Picasso
                .get()
                .load(pharmacy.picture?.smallSize)
                .into(holder.itemView.findViewById<ImageView>(R.id.imagePharmacyGroupLogo))


            // This cast needs containerPharmacyGroup to sit directly in a RelativeLayout. The
            // margins follow the same 20dp-edge and 5dp-inner pattern as the brand list.
            val params = holder.itemView.findViewById<LinearLayout>(R.id.containerPharmacyGroup)
                .layoutParams as RelativeLayout.LayoutParams

            // For example, with two pharmacies, position 0 gets 20dp left and 5dp right, and
            // position 1 gets 5dp left and 20dp right.
            if (position == 0) {
                params.setMargins(holder.itemView.getPixelFromDp(20), 0,
                    holder.itemView.getPixelFromDp(5), 0)

            } else if (position == itemCount - 1) {
                params.setMargins(holder.itemView.getPixelFromDp(5), 0,
                    holder.itemView.getPixelFromDp(20), 0)

            } else {
                params.setMargins(holder.itemView.getPixelFromDp(5), 0,
                    holder.itemView.getPixelFromDp(5), 0)
            }

            holder.itemView.setOnClickListener {
                pharmacy.smartAction?.let { a ->
                    listener.onActionClicked(a)
                }
            }
        }
    }

    /**
     * Shows departments in a horizontal list with a name and icon, reporting taps to the shared
     * listener.
     */
    class InnerDepartmentAdapter(
        private val listener: AdapterListener
    ) : RecyclerView.Adapter<InnerDepartmentAdapter.ViewHolder>() {

        var departments: List<Department>? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_department, parent, false)
            )
        }

        override fun getItemCount(): Int = departments?.size ?: 0

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val department = departments!![position]

            holder.itemView.findViewById<Label>(R.id.labelDepartmentGroupName)
                .text = department.name

            // A missing icon or mediumSize gives a null path, which Picasso loads as no image.
            Picasso
                .get()
                .load(department.icon?.mediumSize)
                .into(holder.itemView.findViewById<ImageView>(R.id.imageDepartmentGroupLogo))


            // As in the pharmacy list, the container must sit in a RelativeLayout. Only the list's
            // outer edges get margins here, 5dp each.
            val params = holder.itemView.findViewById<LinearLayout>(R.id.containerDepartmentGroup)
                .layoutParams as RelativeLayout.LayoutParams

            // For example, with four departments, position 0 gets 5dp left, position 3 gets 5dp
            // right, and positions 1 and 2 get no horizontal margin.
            if (position == 0) {
                params.setMargins(holder.itemView.getPixelFromDp(5), 0,
                    holder.itemView.getPixelFromDp(0), 0)

            } else if (position == itemCount - 1) {
                params.setMargins(holder.itemView.getPixelFromDp(0), 0,
                    holder.itemView.getPixelFromDp(5), 0)

            } else {
                params.setMargins(holder.itemView.getPixelFromDp(0), 0,
                    holder.itemView.getPixelFromDp(0), 0)
            }

            // Tapping a department sends its action when it has one. A department without one does
            // nothing.
            holder.itemView.setOnClickListener {
                department.smartAction?.let { a ->
                    listener.onActionClicked(a)
                }
            }
        }
    }
}

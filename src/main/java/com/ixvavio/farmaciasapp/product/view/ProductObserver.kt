/*
 * Renders one OfferProduct into the views of a ProductDetailFragment each time the observed value
 * changes. onChanged first picks one of two layouts from fragment.isProhibited(). The prohibited
 * path groups every offer's warehouses by pharmacy and inflates one card per pharmacy, with a
 * nested row per address. The other path shows the quantity picker and an offer-count badge. Both
 * paths then fill the same shared parts: the added-product tooltip, the image wheel, the name
 * labels and the optional detail sections, each of which is explicitly shown or hidden on every
 * call so a new product never keeps visibility from a previous one.
 */
package com.ixvavio.farmaciasapp.product.view

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import com.ixvavio.farmaciasapp.core.ui.Badge
import com.ixvavio.farmaciasapp.core.ui.ExpandableLayout
import com.ixvavio.farmaciasapp.core.ui.ImageWheel
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.TagView
import com.ixvavio.farmaciasapp.core.ui.Tooltip
import com.ixvavio.farmaciasapp.core.ui.toSpanned
import com.ixvavio.farmaciasapp.io.model.OfferProduct
import com.ixvavio.farmaciasapp.io.model.Tag
import com.ixvavio.farmaciasapp.io.model.Warehouse
import com.ixvavio.farmaciasapp.product.R
import com.squareup.picasso.Picasso
import kotlin.jvm.internal.Ref

/**
 * Observes the product shown in [ProductDetailFragment] and updates its views accordingly.
 */
class ProductObserver<T>(val fragment: ProductDetailFragment) : Observer<OfferProduct?> {
    override fun onChanged(product: OfferProduct?) {
        // The prohibited layout switches to the big name label, shows a fixed tag and hides the
        // offer selector. Instead of offering a choice of offers, it lists pharmacy addresses; the
        // quantity picker is shown again below only if at least one warehouse exists.
        if(fragment.isProhibited()){
            fragment.view!!.findViewById<Label>(R.id.labelProductName).visibility = View.GONE
            fragment.view!!.findViewById<Label>(R.id.labelProductNameBig).visibility = View.VISIBLE
            fragment.view!!.findViewById<LinearLayout>(R.id.containerQuantityPicker).visibility = View.GONE
            fragment.view!!.findViewById<TagView>(R.id.productTag).visibility = View.VISIBLE
            fragment.view!!.findViewById<TagView>(R.id.productTag).tag = (
                Tag("Exige retenção de receita médica", backgroundColor = "#FFFFFF", textColor = "#2D4054")
            )
            fragment.view!!.findViewById<LinearLayout>(R.id.buttonSelectOffer).visibility = View.GONE
            // Flattens the warehouses of all offers into one list. Each warehouse is copied with
            // its offer's pharmacy attached, because the grouping below keys on
            // warehouse.pharmacy. Example: offers A(w1, w2) and B(w3) give [w1+A, w2+A, w3+B].
            var warehouses = mutableListOf<Warehouse>()
            product?.offers?.forEach {
                    offer ->
                offer.warehouses?.forEach {
                        warehouse -> warehouses.add(warehouse.copy(pharmacy = offer.pharmacy))
                }
            }
            // With at least one warehouse, the address list replaces the unavailable message. With
            // none, the picker is hidden again and the unavailable layout is shown.
            if(warehouses.isNotEmpty()){
                fragment.view!!.findViewById<LinearLayout>(R.id.containerQuantityPicker).visibility = View.VISIBLE
                fragment.view!!.findViewById<LinearLayout>(R.id.layoutProductDetailUnavailable).visibility = View.GONE
                fragment.view!!.findViewById<LinearLayout>(R.id.layoutWarehousesAddresses).visibility = View.VISIBLE

                val pharmacyWarehouses : MutableList<ProductDetailFragment.PharmacyWarehouses> = mutableListOf()

                // Groups warehouses by pharmacy id, keeping the first-seen order of pharmacies and
                // of warehouses within each group. Example: [w1(P1), w2(P2), w3(P1)] becomes [P1:
                // w1, w3] and [P2: w2]. A warehouse that matches no group and has no pharmacy is
                // dropped.
                warehouses.forEach { warehouse ->
                    var found = false
                    pharmacyWarehouses.forEach {
                        if(it.pharmacy.id == warehouse.pharmacy?.id) found = true
                    }
                    if(found){
                        // A group is created only when no existing group has that id, so each id
                        // occurs at most once and this filter reaches a single group.
                        pharmacyWarehouses.filter { it.pharmacy.id == warehouse.pharmacy?.id }
                            .forEach { it.warehouses.add(warehouse) }
                    }else{
                        warehouse.pharmacy?.let {
                            pharmacyWarehouses.add(
                                ProductDetailFragment.PharmacyWarehouses(it, mutableListOf(warehouse))
                            )
                        }
                    }
                }


                // Removes the cards from a previous emission so that repeated changes do not stack
                // duplicate pharmacy cards.
                fragment.view!!.findViewById<LinearLayout>(R.id.layoutWarehousesAddressesContent).removeAllViews()

                pharmacyWarehouses.forEach {
                    // Inflating with a null parent ignores the layout_ attributes on the row's
                    // root. addView then gives the row the container's default LayoutParams.
                    val cardLayout = LayoutInflater.from(fragment.context).inflate(R.layout.row_card_pharmacy_warehouses, null)
                    val nameLabel = cardLayout.findViewById<Label>(R.id.labelPharmacyWareName)

                    nameLabel.setText(it.pharmacy.name)

                    fragment.view!!.findViewById<LinearLayout>(R.id.layoutWarehousesAddressesContent)
                        .addView(cardLayout)

                    val containerCardViews = cardLayout.findViewById<LinearLayout>(R.id.layoutCardPharWarAddContent)

                    // Empties the new card's address container before rows are added, so it holds
                    // only this pharmacy's warehouses.
                    containerCardViews.removeAllViews()

                    // The card's listener receives this pharmacy's group together with this
                    // observer, which gives it access to the fragment.
                    cardLayout.setOnClickListener(WarehousePharmacyClickListener(it, this))

                    it.warehouses.forEach {warehouse ->
                        val addressCardLayout = LayoutInflater.from(fragment.context).inflate(R.layout.row_card_phar_ware_addr, null)

                        // String templates render null parts as the text "null"; for example, a
                        // null street with number 12 shows "null, 12".
                        addressCardLayout.findViewById<Label>(R.id.pharWarAddrLabel).setText("${warehouse.address?.street}, ${warehouse.address?.number}")
                        addressCardLayout.findViewById<Label>(R.id.pharWarAddrDistanceLabel)
                            .setText("${warehouse.address?.geolocationPoint?.distanceFromCustomerTitle}")

                        containerCardViews.addView(addressCardLayout)

                        // Each address row's listener receives the container holding all of this
                        // pharmacy's rows, as well as the group and the observer.
                        addressCardLayout.setOnClickListener (LayoutWarehousePharmacyClickListener(containerCardViews, it, this))
                    }
                }


            }else{
                fragment.view!!.findViewById<LinearLayout>(R.id.containerQuantityPicker).visibility = View.GONE
                fragment.view!!.findViewById<LinearLayout>(R.id.layoutProductDetailUnavailable).visibility = View.VISIBLE
            }
        }else{
            // In the normal layout the badge shows the number of offers, and the selector appears
            // only when there is more than one offer. Example: 3 offers give badge 3 and a visible
            // selector. One offer, no offers or a null offers list give a badge of 1 or 0 and a
            // hidden selector.
            fragment.view!!.findViewById<Label>(R.id.labelProductName).visibility = View.VISIBLE
            fragment.view!!.findViewById<Label>(R.id.labelProductNameBig).visibility = View.GONE
            fragment.view!!.findViewById<LinearLayout>(R.id.containerQuantityPicker).visibility = View.VISIBLE
            fragment.view!!.findViewById<TagView>(R.id.productTag).visibility = View.GONE
            var count = 0
            product!!.offers?.let {
                count = it.size
            }

            fragment.view!!.findViewById<Badge>(R.id.badgeBuyBox).number = product?.offers?.size ?: 0
            if(count > 1){
                fragment.view!!.findViewById<LinearLayout>(R.id.buttonSelectOffer).visibility = View.VISIBLE
            }else{
                fragment.view!!.findViewById<LinearLayout>(R.id.buttonSelectOffer).visibility = View.GONE
            }
        }

        // Tooltip and Image-Wheel action
        fragment.view!!.findViewById<Tooltip>(R.id.tooltipProductAdded)
            .setOnClickListener(TooltipDismissClickListener)
        // The tooltip image uses the first picture's medium size, while the wheel gets the
        // full-size URL of every picture. A picture without a full size becomes an empty string,
        // so wheel positions stay aligned with the pictures list.
        val productImageTooltip = fragment.view!!.findViewById<Tooltip>(R.id.tooltipProductAdded)
            .findViewById<ImageView>(R.id.imageProductTooltip)
        val images = product!!.pictures
        if(images != null && images.isNotEmpty()){
            Picasso.get().load(product?.pictures?.get(0)?.mediumSize).into(productImageTooltip)
            val imageList = ArrayList<String>()
            imageList.addAll(images.map { it.fullSize ?: "" })
            fragment.view!!.findViewById<ImageWheel>(R.id.productImageWheel)
                .images = imageList
            // The gallery action receives the same list instance given to the wheel, wrapped in a
            // Ref.ObjectRef.
            fragment.view!!.findViewById<ImageWheel>(R.id.productImageWheel)
                .onClick = ImagesGalleryAction(this, Ref.ObjectRef<ArrayList<String>>().also { it.element = imageList })
        }else{
            // Without a pictures list, the single picture fills both the tooltip and a one-item
            // wheel, falling back to an empty string when it has no full size.
            Picasso.get().load(product?.picture?.mediumSize).into(productImageTooltip)
            fragment.view!!.findViewById<ImageWheel>(R.id.productImageWheel)
                .images = listOf(product?.picture?.fullSize ?: "")
            fragment.view!!.findViewById<ImageWheel>(R.id.productImageWheel)
                .onClick = SingleImageGalleryAction(this, product)
        }

        // Texts
        val nameLabel = fragment.view!!.findViewById<Tooltip>(R.id.tooltipProductAdded)
            .findViewById<Label>(R.id.labelProductNameTooltip)
        // The same name goes into the tooltip and into both name labels, so switching between the
        // small and big labels needs no further text update.
        nameLabel.setText(product?.name)
        fragment.view!!.findViewById<Label>(R.id.labelProductName).setText(product?.name)
        fragment.view!!.findViewById<Label>(R.id.labelProductNameBig).setText(product?.name)


        // Brand Layout.
        if(product?.brand != null){
            fragment.view!!.findViewById<RelativeLayout>(R.id.containerProductBrand).visibility = View.VISIBLE
            // The brand name is upper-cased with the default locale and wrapped in HTML bold
            // markup, which toSpanned turns into styled text.
            fragment.view!!.findViewById<Label>(R.id.labelProductBrand)
                .setText("<b>Marca:</b> ${product.brand?.name?.toUpperCase()}".toSpanned())
        }else{
            fragment.view!!.findViewById<RelativeLayout>(R.id.containerProductBrand).visibility = View.GONE
        }

        // Description Layout.
        if(product?.description != null){
            // The description is shown only when it is non-null and non-empty, and it is set to
            // opened on every update.
            if(product.description!!.isNotEmpty()){
                fragment.view!!.findViewById<ExpandableLayout>(R.id.expandableProductDescription).visibility = View.VISIBLE
                fragment.view!!.findViewById<ExpandableLayout>(R.id.expandableProductDescription)
                    .description = product.description
                fragment.view!!.findViewById<ExpandableLayout>(R.id.expandableProductDescription)
                    .opened = true
            }else{
                fragment.view!!.findViewById<ExpandableLayout>(R.id.expandableProductDescription).visibility = View.GONE
            }
        }else{
            fragment.view!!.findViewById<ExpandableLayout>(R.id.expandableProductDescription).visibility = View.GONE
        }

        // Therapeutic classes Layout.
        if(product?.therapeuticClasses != null){
            // This section and the next three share one rule: hidden when the list is null or
            // empty, otherwise shown. The items are joined as HTML with <br/> between them, each
            // formatted by its bullet transform. Example: two classes a and b give
            // TherapeuticClassBullet(a) + "<br/>" + TherapeuticClassBullet(b).
            if(product.therapeuticClasses!!.isNotEmpty()){
                fragment.view!!.findViewById<ExpandableLayout>(R.id.expandableTherapeuticClasses).visibility = View.VISIBLE
                fragment.view!!.findViewById<ExpandableLayout>(R.id.expandableTherapeuticClasses)
                    .description = (product.therapeuticClasses!!.joinToString(separator = "<br/>",
                       transform = TherapeuticClassBullet))
            }else{
                fragment.view!!.findViewById<ExpandableLayout>(R.id.expandableTherapeuticClasses).visibility = View.GONE
            }
        }else{
            fragment.view!!.findViewById<ExpandableLayout>(R.id.expandableTherapeuticClasses).visibility = View.GONE
        }


        // EAN Layout
        if(product?.ean != null){
            // The EAN is shown whenever it is non-null, with no emptiness check, unlike the list
            // sections.
            fragment.view!!.findViewById<RelativeLayout>(R.id.containerProductEan).visibility = View.VISIBLE
            fragment.view!!.findViewById<Label>(R.id.labelProductEan)
                .setText("<b>EAN:</b> ${product.ean}".toSpanned())
        }else{
            fragment.view!!.findViewById<RelativeLayout>(R.id.containerProductEan).visibility = View.GONE
        }

        // Specialties Layout
        if(product?.specialties != null){
            // Uses the same null-or-empty rule and <br/> join, formatted with SpecialtyBullet.
            if(product.specialties!!.isNotEmpty()){
                fragment.view!!.findViewById<ExpandableLayout>(R.id.expandableSpecialties).visibility = View.VISIBLE
                fragment.view!!.findViewById<ExpandableLayout>(R.id.expandableSpecialties)
                    .description = (product.specialties!!.joinToString(separator = "<br/>",
                        transform = SpecialtyBullet))
            }else{
                fragment.view!!.findViewById<ExpandableLayout>(R.id.expandableSpecialties).visibility = View.GONE
            }
        }else{
            fragment.view!!.findViewById<ExpandableLayout>(R.id.expandableSpecialties).visibility = View.GONE
        }


        // Active Principles Layout
        if(product?.activePrinciples != null){
            // Uses the same null-or-empty rule and <br/> join, formatted with
            // ActivePrincipleBullet.
            if(product.activePrinciples!!.isNotEmpty()){
                fragment.view!!.findViewById<ExpandableLayout>(R.id.expandableActivePrinciples).visibility = View.VISIBLE
                fragment.view!!.findViewById<ExpandableLayout>(R.id.expandableActivePrinciples)
                    .description = (product.activePrinciples!!.joinToString(separator = "<br/>",
                        transform = ActivePrincipleBullet))
            }else{
                fragment.view!!.findViewById<ExpandableLayout>(R.id.expandableActivePrinciples).visibility = View.GONE
            }
        }else{
            fragment.view!!.findViewById<ExpandableLayout>(R.id.expandableActivePrinciples).visibility = View.GONE
        }

        // Symptoms
        if(product?.symptoms != null){
            // Uses the same null-or-empty rule and <br/> join, formatted with SymptomBullet.
            if(product.symptoms!!.isNotEmpty()){
                fragment.view!!.findViewById<ExpandableLayout>(R.id.expandableSymptoms).visibility = View.VISIBLE
                fragment.view!!.findViewById<ExpandableLayout>(R.id.expandableSymptoms)
                    .description = (product.symptoms!!.joinToString(separator = "<br/>",
                        transform = SymptomBullet))
            }else{
                fragment.view!!.findViewById<ExpandableLayout>(R.id.expandableSymptoms).visibility = View.GONE
            }
        }else{
            fragment.view!!.findViewById<ExpandableLayout>(R.id.expandableSymptoms).visibility = View.GONE
        }

        // Leaflet
        if(product?.leaflet != null && product.leaflet?.content != null && product.leaflet!!.content!!.isNotEmpty()){
            fragment.view!!.findViewById<LinearLayout>(R.id.leafletContainer).visibility = View.VISIBLE
        }else if(product?.leaflet != null && product.leaflet?.customerLeafletUrl != null && product.leaflet!!.customerLeafletUrl!!.isNotEmpty()){
            fragment.view!!.findViewById<LinearLayout>(R.id.leafletContainer).visibility = View.VISIBLE
        } else{
            fragment.view!!.findViewById<LinearLayout>(R.id.leafletContainer).visibility = View.GONE
        }

    }
}

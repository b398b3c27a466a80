/*
 * A custom card view that shows one pharmacy Store. It inflates its layout into itself and redraws
 * its child views whenever pharmacyStoreCard is assigned. Rendering runs in three passes: store
 * info, delivery price, then open/closed styling. The last pass recolors views that the earlier
 * passes already set, so the order of the passes matters. Click and favorite callbacks are plain
 * lambda properties. onFavoriteChange is handed to the inner Favorite view only during a render,
 * so it should be assigned before the store.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.utils.orFalse
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.Store
import com.squareup.picasso.Picasso

class CardStorePharmacy @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        // Inflating with this as the root attaches the layout's views as children, which every
        // findViewById call below relies on.
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.pharmacy_card_store, this)
    }

    /**
     * Assigning a store, even the same one, triggers a full render. Assigning null leaves the
     * views as they were, because every render step is guarded by a null check on the store.
     */
    var pharmacyStoreCard: Store? = null
        set(value) {
            field = value
            render()
        }

    /**
     * The listener is attached only when this property is set, so the default no-op never gets
     * wired to the know-more label.
     */
    var knowMoreClick: () -> Unit = {}
        set(value) {
            field = value
            renderKnowMoreClick()
        }

    /**
     * This is read during renderPharmacyInfo and copied to the Favorite view there. Changing it
     * later has no effect until the next store assignment.
     */
    var onFavoriteChange: (Boolean) -> Unit = {}

    private fun render() {
        renderPharmacyInfo()
        renderPrice()
        renderHourOption()
    }

    private fun renderPharmacyInfo() {
        pharmacyStoreCard?.let { store ->
            findViewById<Label>(R.id.labelStoreNamePharmacy).setText(store.name)
            // The evaluated label and the star share one visibility rule, based on ranking being
            // present, while the label text comes from rating_2.
            findViewById<Label>(R.id.labelStoreEvaluated).visibility =
                if (store.ranking != null) View.VISIBLE else View.GONE
            findViewById<ImageView>(R.id.imageStoreStar).visibility =
                if (store.ranking != null) View.VISIBLE else View.GONE
            findViewById<Label>(R.id.labelStoreEvaluated).setText(store.rating_2)
            // When distance is null the label is hidden but still gets text, with an empty
            // quantity inside label_quantity_km.
            findViewById<Label>(R.id.labelStoreDistanceKm).visibility =
                if (store.distance != null) View.VISIBLE else View.GONE
            findViewById<Label>(R.id.labelStoreDistanceKm).setText(
                context.getString(
                    R.string.label_quantity_km,
                    store.distance?.getKilometers()?.toString().orEmpty()
                )
            )
            // The first shipping of type DELIVERY is used. With none, the hours label is set from
            // a null value.
            store.shippings?.firstOrNull { it.type == "DELIVERY" }.let {
                findViewById<Label>(R.id.labelStoreHours).setText(
                    it?.physicalStockTime?.minutes?.getHourAndDay()
                )
            }
            // The logo URL is built from the store id through a string resource, and the image is
            // scaled to 100 by 100 pixels before display.
            Picasso.get()
                .load(context.getString(R.string.image_url_pharmacy_small,store.id.toString()))
                .resize(100, 100).into(
                    findViewById<ImageView>(R.id.imageStorePharmacyLogo)
                )
            Picasso.get().load(R.drawable.base_cover_pharmacy)
                .into(findViewById<ImageView>(R.id.imageStoreCover))
            findViewById<Favorite>(R.id.favoriteStore).isFavorite = store.favorite
            findViewById<Favorite>(R.id.favoriteStore).onFavoriteChange = onFavoriteChange
        }
    }

    private fun renderPrice() {
        // With no shippings or no DELIVERY entry, the chip keeps whatever a previous render put
        // there. Example: a cost whose orZero() is 0.0 shows the free-delivery text in green,
        // while any other cost shows its toCurrency() text in label_color.
        pharmacyStoreCard?.shippings?.let { shippings ->
            shippings.firstOrNull { it.type == "DELIVERY" }?.let { shipping ->
                if (shipping.shippingCost.orZero() == 0.0) {
                    findViewById<Label>(R.id.labelStoreFreeChip).setText(context.getString(R.string.label_free_delivery))
                    findViewById<Label>(R.id.labelStoreFreeChip).setTextColor(
                        ContextCompat.getColor(context, R.color.green_success)
                    )
                } else {
                    findViewById<Label>(R.id.labelStoreFreeChip).setTextColor(ContextCompat.getColor(context, R.color.label_color))
                    findViewById<Label>(R.id.labelStoreFreeChip)
                    .setText(shipping.shippingCost.toCurrency())
                }
            }
        }
    }

    private fun renderHourOption() {
        pharmacyStoreCard?.let { store ->
            val resource = if (!store.isOpen.orFalse())
                R.drawable.card_background_store
            else
                R.drawable.card_store_pharmacy_background
            findViewById<ConstraintLayout>(R.id.containerPharmacy).setBackground(
                AppCompatResources.getDrawable(context, resource)
            )
            // Closed stores are shown desaturated
            val colorMatrix = ColorMatrix()
            // Saturation 0 turns the logo, cover and star grayscale, while 1 leaves their colors
            // unchanged.
            colorMatrix.setSaturation(if (!store.isOpen.orFalse()) 0F else 1F)
            val colorMatrixColorFilter = ColorMatrixColorFilter(colorMatrix)
            findViewById<ImageView>(R.id.imageStorePharmacyLogo).setColorFilter(colorMatrixColorFilter)
            findViewById<ImageView>(R.id.imageStoreCover).setColorFilter(colorMatrixColorFilter)
            findViewById<ImageView>(R.id.imageStoreStar).setColorFilter(colorMatrixColorFilter)
            val labelColor = ContextCompat.getColor(
                context,
                if (!store.isOpen.orFalse())
                    R.color.label_gray
                else
                    R.color.label_color
            )
            findViewById<Label>(R.id.labelStoreDistanceKm).setTextColor(labelColor)
            findViewById<Label>(R.id.labelStoreHours).setTextColor(labelColor)
            // For closed stores, the star's matrix filter is replaced by a flat gray tint, and the
            // chip color set by renderPrice is overridden to gray.
            if (!store.isOpen.orFalse()) {
                findViewById<Label>(R.id.labelStoreEvaluated).setTextColor(
                    ContextCompat.getColor(context, R.color.label_gray)
                )
                findViewById<ImageView>(R.id.imageStoreStar).setColorFilter(
                    ContextCompat.getColor(context, R.color.label_gray)
                )
                findViewById<Label>(R.id.labelStoreFreeChip).setTextColor(
                    ContextCompat.getColor(context, R.color.label_gray)
                )
            }
            // Open stores get green_2 on the evaluated label. Closed ones end up with label_gray,
            // the same gray set just above.
            findViewById<Label>(R.id.labelStoreEvaluated).setTextColor(
                if (store.isOpen.orFalse())
                    ContextCompat.getColor(context, R.color.green_2)
                else
                    labelColor
            )
        }
    }

    private fun renderKnowMoreClick() {
        // Each call replaces the previous listener. The click reads knowMoreClick at click time,
        // so it always invokes the current lambda.
        findViewById<Label>(R.id.labelStoreKnowMore).setOnClickListener { knowMoreClick() }
    }
}

/*
 * A custom ConstraintLayout card inflates pharmacy_card and fills its name, rating, distance,
 * delivery time, delivery-cost chip, logo and favorite toggle from one of three model objects.
 * Setting pharmacyCard renders the store info, then the open or closed styling, then the delivery
 * chip; setting storeCard renders a comparison row plus a top-row badge; setting priceProduct or
 * selected switches the card into price mode. storeUnavailable and priceProduct are read while
 * storeCard renders, so they must be set before storeCard to take effect. Several renderers write
 * the same views, such as the chip, background and logo filter, so whichever setter runs last
 * decides their final look.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.graphics.Color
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
import com.ixvavio.farmaciasapp.io.model.SearchResultOffer
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.io.model.StoreComparativeView
import com.squareup.picasso.Picasso

class CardPharmacies @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Read only inside renderStore, and changing it triggers no redraw, so assign it before
     * storeCard; null behaves like false because the check is == true.
     */
    var storeUnavailable: Boolean? = false

    var pharmacyCard: Store? = null
        /**
         * The order matters: renderPrice runs after renderHourOption and overwrites the chip color
         * that renderHourOption set. Assigning null skips renderPharmacyInfo, but the other two
         * still run with isOpen treated as false, giving the closed styling and an empty chip.
         */
        set (value) {
            field = value
            renderPharmacyInfo()
            renderHourOption()
            renderPrice()
        }

    var storeCard: StoreComparativeView? = null
        set(value) {
            field = value
            renderStore()
            renderLayoutTopRow()
        }

    /**
     * The Favorite view's callback calls this property each time it fires, so a later reassignment
     * still takes effect; it is wired only once a non-null pharmacyCard is rendered.
     */
    var onFavoriteChange: (Boolean) -> Unit = {}

    var priceProduct: SearchResultOffer? = null
        set(value) {
            field = value
            renderPriceProduct()
        }

    var selected: Boolean? = false
        /**
         * It has no visible effect until priceProduct is non-null; null counts as not selected.
         */
        set (value) {
            field = value
            renderPriceProduct()
        }

    /**
     * Inflating with this as the root attaches the layout's views directly to the card. The
     * renderPharmacyInfo call does nothing at this point, because the property initializer leaves
     * pharmacyCard null without calling its setter.
     */
    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.pharmacy_card, this)
        renderPharmacyInfo()
    }

    private fun renderPharmacyInfo() {
        pharmacyCard?.let {
            findViewById<Label>(R.id.labelNamePharmacies).text = it.name
            // INVISIBLE keeps the rating's space in the row. Visibility depends on whether ranking
            // is null, while the text shown comes from rating_2.
            findViewById<Label>(R.id.labelEvaluated).visibility = if (it.ranking== null) INVISIBLE else VISIBLE
            findViewById<ImageView>(R.id.imageStar).visibility = if (it.ranking == null) INVISIBLE else VISIBLE
            findViewById<Label>(R.id.labelEvaluated).text = it.rating_2
            findViewById<Label>(R.id.labelDistanceKm).text = context.getString(R.string.label_quantity_km, it.distance?.getKilometers().toString())
            // Only the first shipping of type "DELIVERY" is used; when there is none, the hours
            // label gets null text.
            val deliveryShipping = it.shippings?.firstOrNull { it.type == "DELIVERY" }
            findViewById<Label>(R.id.labelHours).text = deliveryShipping?.physicalStockTime?.minutes?.getHourAndDay()

            // The logo URL comes from the image_url_pharmacy_small template filled with the store
            // id, and the image is resized to 100×100 pixels.
            Picasso.get().load(context.getString(R.string.image_url_pharmacy_small, pharmacyCard?.id.toString())).resize(100, 100).into(findViewById<ImageView>(R.id.imageLogoPharmacies))

            findViewById<Favorite>(R.id.favoriteStore).isFavorite = it.favorite.orFalse()
            findViewById<Favorite>(R.id.favoriteStore).onFavoriteChange = {
                onFavoriteChange(it)

            }
        }
    }
    /**
     * Mirrors renderPharmacyInfo for the comparison model, but hides the rating when rating_2 is
     * the string "0". It also styles the card as unavailable or available.
     */
    private fun renderStore() {
        storeCard?.let {
            findViewById<Label>(R.id.labelNamePharmacies).text = it.name
            findViewById<Label>(R.id.labelEvaluated).visibility = if (it.rating_2 == "0") INVISIBLE else VISIBLE
            findViewById<ImageView>(R.id.imageStar).visibility = if (it.rating_2 == "0") INVISIBLE else VISIBLE
            findViewById<Label>(R.id.labelEvaluated).text = it.rating_2
            findViewById<Label>(R.id.labelDistanceKm).text =
                context.getString(
                    R.string.label_quantity_km,
                    it.distance?.getKilometers().toString())

            val deliveryShipping = it.shippings?.firstOrNull { it.type == "DELIVERY" }
            findViewById<Label>(R.id.labelHours).text = deliveryShipping?.physicalStockTime?.minutes?.getHourAndDay()

            Picasso.get()
                .load(context.getString(R.string.image_url_pharmacy_small, it.id.toString()))
                .resize(100, 100)
                .into(findViewById<ImageView>(R.id.imageLogoPharmacies))

            // For example, a delivery option whose cost reads 0.0 after orZero shows the
            // free-delivery text; a paid option shows its cost as currency; no delivery option
            // leaves the chip with null text.
            if (deliveryShipping != null && deliveryShipping.shippingCost.orZero() == 0.0) {
                findViewById<Label>(R.id.labelFreeChip).text = getContext().getString(R.string.label_free_delivery)
            } else {
                findViewById<Label>(R.id.labelFreeChip).text = deliveryShipping?.shippingCost?.toCurrency()
            }

            val colorFree = ContextCompat.getColor(context, R.color.green_success)
            val colorGray = ContextCompat.getColor(context, R.color.gray_4)
            val colorBlackRegular = ContextCompat.getColor(context, R.color.label_color)

            // Unavailable stores show the quantity available from priceProduct, grey their texts,
            // and turn the logo greyscale, since saturation 0 removes all color.
            if (storeUnavailable == true) {
                findViewById<Label>(R.id.labelUnit).visibility = VISIBLE
                findViewById<Label>(R.id.labelUnit).text = context.getString(
                    R.string.label_quantity_available,
                    priceProduct?.available.toString()
                )
                findViewById<Label>(R.id.labelNamePharmacies).setTextColor(colorGray)
                findViewById<Label>(R.id.labelHours).setTextColor(colorGray)
                findViewById<Label>(R.id.labelFreeChip).setTextColor(colorGray)
                findViewById<Label>(R.id.labelPriceProduct). setTextColor(colorGray)
                val matrix = ColorMatrix()
                matrix.setSaturation(0f)
                findViewById<ImageView>(R.id.imageLogoPharmacies).colorFilter = ColorMatrixColorFilter(matrix)
            } else {
                findViewById<Label>(R.id.labelUnit).visibility = GONE
                findViewById<Label>(R.id.labelNamePharmacies).setTextColor(colorBlackRegular)
                findViewById<Label>(R.id.labelHours).setTextColor(colorBlackRegular)
                // A missing cost keeps the regular color here, because the safe call yields null,
                // which never equals 0.0.
                findViewById<Label>(R.id.labelFreeChip).setTextColor(
                    if (deliveryShipping?.shippingCost?.orZero() == 0.0) colorFree else colorBlackRegular
                )
                findViewById<Label>(R.id.labelPriceProduct). setTextColor(colorFree)
                val matrix = ColorMatrix()
                // Saturation 1 is the identity matrix, which restores full color on a card that
                // was greyed before.
                matrix.setSaturation(1f)
                findViewById<ImageView>(R.id.imageLogoPharmacies).colorFilter = ColorMatrixColorFilter(matrix)
            }
        }
    }
    private fun renderPrice() {
        // When the store is closed, both colors resolve to label_gray. The result is that a free
        // chip is green_2 when open, label_color when open and paid, and label_gray when closed.
        val colorDark = ContextCompat.getColor(context, if (pharmacyCard?.isOpen.orFalse()) R.color.green_2 else R.color.label_gray)
        val color = ContextCompat.getColor(context, if (pharmacyCard?.isOpen.orFalse()) R.color.label_color else R.color.label_gray)
        val colorOpen = if (pharmacyCard?.isOpen.orFalse()) colorDark else color
        val deliveryShipping = pharmacyCard?.shippings?.firstOrNull { it.type == "DELIVERY" }
        if (deliveryShipping != null && deliveryShipping.shippingCost.orZero() == 0.0) {
            findViewById<Label>(R.id.labelFreeChip).text = getContext().getString(R.string.label_free_delivery)
            findViewById<Label>(R.id.labelFreeChip).setTextColor(colorOpen)
        } else {
            findViewById<Label>(R.id.labelFreeChip).setTextColor(color)
            findViewById<Label>(R.id.labelFreeChip).text = deliveryShipping?.shippingCost?.toCurrency()
        }
    }

    private fun renderHourOption () {
        val color = ContextCompat.getColor(context, if (pharmacyCard?.isOpen.orFalse()) R.color.label_color else R.color.label_gray)
        // Closed stores get the store background, a greyscale logo, and grey text and star tint.
        // Open stores reset every one of these, so a reused card never keeps a stale closed look.
        if (!pharmacyCard?.isOpen.orFalse()) {
            findViewById<ConstraintLayout>(R.id.containerPharmacy).background =
                AppCompatResources.getDrawable(context, R.drawable.card_background_store)
            val matrix = ColorMatrix()
            matrix.setSaturation(0f)
            findViewById<ImageView>(R.id.imageLogoPharmacies).colorFilter =
                ColorMatrixColorFilter(matrix)
            findViewById<Label>(R.id.labelEvaluated).setTextColor(color)
            findViewById<Label>(R.id.labelDistanceKm).setTextColor(color)
            findViewById<ImageView>(R.id.imageStar).setColorFilter(color)
            findViewById<Label>(R.id.labelHours).setTextColor(color)
            findViewById<Label>(R.id.labelFreeChip).setTextColor(color)
        } else {
            findViewById<ConstraintLayout>(R.id.containerPharmacy).background =
                AppCompatResources.getDrawable(context, R.drawable.new_card_background)
            val matrix = ColorMatrix()
            matrix.setSaturation(1f)
            findViewById<ImageView>(R.id.imageLogoPharmacies).colorFilter =
                ColorMatrixColorFilter(matrix)
            findViewById<ImageView>(R.id.imageStar).clearColorFilter()
            // The chip color set here is then overwritten by renderPrice, which the pharmacyCard
            // setter runs next.
            findViewById<Label>(R.id.labelEvaluated).setTextColor(ContextCompat.getColor(context, R.color.green_2))

            findViewById<Label>(R.id.labelDistanceKm).setTextColor(ContextCompat.getColor(context, R.color.label_color))
            findViewById<Label>(R.id.labelHours).setTextColor(ContextCompat.getColor(context, R.color.label_color))
            findViewById<Label>(R.id.labelFreeChip).setTextColor(ContextCompat.getColor(context, R.color.label_color))
        }
    }

    private fun renderPriceProduct() {
        priceProduct?.let {
            // The selected drawable is used only when selected is exactly true.
            findViewById<ConstraintLayout>(R.id.containerPharmacy).background = if (selected == true) {
                AppCompatResources.getDrawable(context, R.drawable.card_background_selected)
            } else {
                AppCompatResources.getDrawable(context, R.drawable.new_card_background)
            }

            // Price mode hides the favorite toggle, the distance and its separator dot to make
            // room for the price.
            findViewById<Favorite>(R.id.favoriteStore).visibility = View.GONE
            findViewById<Label>(R.id.labelDistanceKm).visibility = View.GONE
            findViewById<Label>(R.id.firstDot).visibility = View.GONE
            findViewById<Label>(R.id.labelPriceProduct).text = it.price.toCurrency()
            findViewById<Label>(R.id.labelPriceProduct).visibility = View.VISIBLE

            // The existing params object is edited in place, so the name label now ends where the
            // price label starts.
            val params = findViewById<Label>(R.id.labelNamePharmacies).layoutParams as ConstraintLayout.LayoutParams
            params.endToStart = findViewById<Label>(R.id.labelPriceProduct).id
        }
    }
    private fun renderLayoutTopRow() {
        priceProduct?.let {
            // The badge shows only when the offer carries a label. mutate() keeps the tint from
            // spreading to other views that share the same background drawable. Color.parseColor
            // throws on a color string it cannot parse.
            findViewById<Label>(R.id.labelLayoutTopRow).visibility = if (it.label != null) View.VISIBLE else GONE
            it.label?.let { label ->
                findViewById<Label>(R.id.labelLayoutTopRow).background.mutate().setTint(Color.parseColor(label.bgColor))
                findViewById<Label>(R.id.labelLayoutTopRow).setTextColor(Color.parseColor(label.textColor))
                findViewById<Label>(R.id.labelLayoutTopRow).text = label.text
            }
        }
    }
}

/*
 * Shows one product card that can be filled from an Offer, an OfferProduct, or both. Assigning
 * offer or product stores the value and at once redraws the inflated offer_view layout through
 * render. render first clears the tags and the old price, then fills labels, image and tags from
 * the offer, and after that from the product. When both are set, the product pass runs last, so
 * its price, texts, image and tag visibility overwrite the offer's.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.io.model.Offer
import com.ixvavio.farmaciasapp.io.model.OfferProduct
import com.ixvavio.farmaciasapp.io.model.Tag
import com.squareup.picasso.Picasso

class OfferView @JvmOverloads constructor(context: Context,
                                          attrs: AttributeSet? = null, defStyleAttr: Int = 0,
                                          defStyleRes: Int = 0) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.offer_view, this)
    }

    /**
     * Backing field for offer; the public property exists so that every assignment triggers a
     * redraw.
     */
    private var offerValue: Offer? = null
    var offer: Offer?
        get() = offerValue
        set(value) {
            offerValue = value
            render()
        }

    /**
     * Same pattern as offer. Setting null does not blank the price, names or image, because render
     * only resets the tags and the old price.
     */
    private var productValue: OfferProduct? = null
    var product: OfferProduct?
        get() = productValue
        set(value) {
            productValue = value
            render()
        }

    private fun render() {
        // Reset first so values from an earlier render do not linger when the new data lacks a
        // discount or an old price.
        findViewById<TagList>(R.id.offerTags).tags = ArrayList()
        findViewById<Label>(R.id.labelOfferOldPrice).text = ""
        findViewById<TagList>(R.id.offerDiscountTag).tags = ArrayList()

        offer?.also {

            findViewById<TagList>(R.id.offerTags).tags = ArrayList()
            findViewById<Label>(R.id.labelOfferOldPrice).text = ""
            findViewById<TagList>(R.id.offerDiscountTag).tags = ArrayList()

            findViewById<Label>(R.id.labelOfferMinimumPrice).visibility = View.GONE

            if (it.percentageDiscount > 0)
                // The offer's discount tag shows the bare percentage, so 15 gives "15%"; zero or a
                // negative value leaves the tag list cleared.
                findViewById<TagList>(R.id.offerDiscountTag).tags = mutableListOf(Tag("${it.percentageDiscount}%",  "#EF5960"))

            // %.2f uses the default locale, so a price of 12.5 becomes "R$12.50" or "R$12,50"
            // depending on the device.
            val priceDecimalValue = "%.2f".format(it.price)
            findViewById<Label>(R.id.labelOfferPrice).text = "R$${priceDecimalValue}"

            // A zero or negative original price leaves the old-price label at the empty text set
            // above.
            if (it.priceOriginal > 0){
                val priceOriginalDecimalValue = "%.2f".format(it.priceOriginal)
                findViewById<Label>(R.id.labelOfferOldPrice).text = "R$${priceOriginalDecimalValue}"
                findViewById<Label>(R.id.labelOfferOldPrice).setPaintFlags(findViewById<Label>(R.id.labelOfferOldPrice).getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
            }

            findViewById<Label>(R.id.labelProductDescription).text = it.product?.name
            findViewById<Label>(R.id.labelBrandName).text = it.product?.brand?.name ?: ""

            // Picasso loads the small picture asynchronously into the image view.
            Picasso.get().load(it.product?.picture?.smallSize).into(findViewById<ImageView>(R.id.imageProduct))

            findViewById<Label>(R.id.labelOfferMinimumPrice).text = "Preço:"

            // The free-shipping tag is always built; only its visibility depends on a shipping
            // price of exactly 0.0.
            findViewById<TagList>(R.id.offerTags).tags = mutableListOf(
                    Tag("FRETE GRÁTIS", "#06BAB2", textColor = "#FFFFFF", backgroundColor = "#06BAB2")
            )
            if (it.shippingPrice == 0.0)
                findViewById<TagList>(R.id.offerTags).visibility = View.VISIBLE
            else
                findViewById<TagList>(R.id.offerTags).visibility = View.GONE
        }

        // Runs after the offer branch. Here the minimum-price label is made visible, and the shown
        // price is the cheapest offer price.
        product?.also {
            findViewById<TagList>(R.id.offerTags).tags = ArrayList()
            findViewById<Label>(R.id.labelOfferMinimumPrice).visibility = View.VISIBLE

            val priceDecimalValue = "%.2f".format(it.cheapestOfferPrice)
            findViewById<Label>(R.id.labelOfferPrice).text = "R$${priceDecimalValue}"

            findViewById<Label>(R.id.labelProductDescription).text = it.name
            findViewById<Label>(R.id.labelBrandName).text = it.brand?.name ?: ""

            Picasso.get().load(it.picture.smallSize).into(findViewById<ImageView>(R.id.imageProduct))

            findViewById<TagList>(R.id.offerTags).tags = mutableListOf(
                    Tag("FRETE GRÁTIS", "#06BAB2", textColor = "#FFFFFF", backgroundColor = "#06BAB2")
            )

            // Free shipping is claimed only when the product has exactly one offer. With several
            // offers the tag stays hidden even if shippingPrice is 0.0.
            if (it.offers != null && it.offers!!.size == 1 && it.shippingPrice == 0.0)
                findViewById<TagList>(R.id.offerTags).visibility = View.VISIBLE
            else
                findViewById<TagList>(R.id.offerTags).visibility = View.GONE

            // With a single offer, the old price and the discount come from its first warehouse. A
            // missing warehouse or value falls back to 0, which suppresses them.
            if (it.offers != null && it.offers!!.size == 1) {
                findViewById<Label>(R.id.labelOfferMinimumPrice).text = "Preço:"

                // Strike-through old price only when it differs from the current price
                if (it.offers?.get(0)?.warehouses?.firstOrNull()?.priceOriginal ?: 0.0 > 0 &&
                    (it.offers?.get(0)?.warehouses?.firstOrNull()?.priceOriginal ?: 0.0) !=
                    (it.offers?.get(0)?.warehouses?.firstOrNull()?.price ?: 0.0)) {
                    // For example, a priceOriginal of 20.0 and a price of 15.0 show "R$20.00"
                    // struck through, while equal values set no old price here.
                    findViewById<Label>(R.id.labelOfferOldPrice).text =
                        "R$${"%.2f".format(it.offers?.get(0)?.warehouses?.firstOrNull()?.priceOriginal)}"
                    findViewById<Label>(R.id.labelOfferOldPrice).setPaintFlags(findViewById<Label>(R.id.labelOfferOldPrice).getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
                }

                // Unlike the offer branch, this tag carries a leading minus, so 10 renders as
                // "-10%".
                if (it.offers?.get(0)?.warehouses?.firstOrNull()?.percentageDiscount ?: 0 > 0) {
                    findViewById<TagList>(R.id.offerDiscountTag).tags =
                        mutableListOf(
                            Tag(
                                "-${it.offers?.get(0)?.warehouses?.firstOrNull()?.percentageDiscount}%",
                                textColor = "#ffffff",
                                backgroundColor = "#EF5960"
                            )
                        )
                    
                }
            }
            else {
                // Used with several offers or none: the cheapest price is labelled as a starting
                // price, and the old price and discount are cleared because no single warehouse
                // applies.
                findViewById<Label>(R.id.labelOfferMinimumPrice).text = "Preços a partir de:"
                findViewById<Label>(R.id.labelOfferOldPrice).text = ""
                findViewById<TagList>(R.id.offerDiscountTag).tags = ArrayList<Tag>()
            }
        }
    }
}

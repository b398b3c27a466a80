/*
 * Draws a selectable shipping-option card and restyles its label, icon, background and price badge
 * to match the selection. The constructor takes the text, icon and starting selection from XML
 * attributes. After that, the price and cardSelected setters redraw the card. render handles the
 * selection colors and renderPrice styles the price label, and because both read cardSelected, its
 * setter calls both.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.ixvavio.farmaciasapp.core.R

class ShippingOptionCard: LinearLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Constructors given no style resource pass CardButtonStyle as defStyleRes.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, R.style.CardButtonStyle)

    /**
     * Each assignment redraws only the price label.
     */
    var price: Double? = null
        set(value) {
            field = value
            renderPrice()
        }

    /**
     * The initializer writes the backing field directly, without running this setter.
     */
    var cardSelected: Boolean = false
        set(value) {
            field = value
            render()
            renderPrice()
        }

    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int,
            defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.shipping_option_selection, this)

        var a: TypedArray? = null
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.ShippingOptionCard)
            // This assignment goes through the setter and renders once before the text and image
            // are set, so the calls at the end render again with all attributes applied.
            cardSelected = a.getBoolean(R.styleable.ShippingOptionCard_selectedShipping, false)
            findViewById<Label>(R.id.labelShippingSelection).text =
                    a.getString(R.styleable.ShippingOptionCard_cardTextShipping)

            // imageView
            findViewById<ImageView>(R.id.imageViewShippingSelection).setImageDrawable(
                    a.getDrawable(R.styleable.ShippingOptionCard_cardImageShipping)
            )
        } finally {
            // The TypedArray is recycled in finally so it is released even if reading an attribute
            // throws.
            a?.recycle()
        }

        render()
        renderPrice()
    }

    /**
     * When selected, the label, the icon tint and the card background turn green; otherwise the
     * text and icon are gray on a white card. SRC_IN keeps the icon's shape but replaces its
     * colors with the tint.
     */
    private fun render() {
        if (cardSelected) {
            findViewById<Label>(R.id.labelShippingSelection).setTextColor(
                    ContextCompat.getColor(context, R.color.green_2)
            )

            findViewById<ImageView>(R.id.imageViewShippingSelection).setColorFilter(
                    ContextCompat.getColor(context, R.color.green_2),
                    android.graphics.PorterDuff.Mode.SRC_IN
            )

            findViewById<ConstraintLayout>(R.id.shippingOptionCard).background =
                    ContextCompat.getDrawable(context, R.drawable.green_card_background)
        } else {
            findViewById<Label>(R.id.labelShippingSelection).setTextColor(
                    ContextCompat.getColor(context, R.color.label_gray)
            )

            findViewById<ImageView>(R.id.imageViewShippingSelection).setColorFilter(
                    ContextCompat.getColor(context, R.color.label_gray),
                    android.graphics.PorterDuff.Mode.SRC_IN
            )

            findViewById<ConstraintLayout>(R.id.shippingOptionCard).background =
                    ContextCompat.getDrawable(context, R.drawable.white_card_background)
        }
    }

    /**
     * A null or 0.0 price shows the free badge; 0.0 on an unselected card gives gray text on a
     * gray-tinted badge. A positive price such as 12.5 drops the badge and shows
     * price.toCurrency(). A negative price matches neither branch, so the label keeps its previous
     * look.
     */
    private fun renderPrice() {
        // if shipping is Free
        if (price == null || price == 0.0) {
            findViewById<Label>(R.id.labelPriceShipping).apply {
                setPadding(
                        this@ShippingOptionCard.getPixelFromDp(8),
                        this@ShippingOptionCard.getPixelFromDp(4),
                        this@ShippingOptionCard.getPixelFromDp(8),
                        this@ShippingOptionCard.getPixelFromDp(4)
                )

                fontWeight = 500
                textSize = 10f

                text = context.getString(R.string.label_free_delivery)
                // mutate() gives this label its own drawable state, so the gray tint below does
                // not reach other users of the same drawable resource.
                background = AppCompatResources.getDrawable(context, R.drawable.green_background_rounded_corners_12)?.mutate()

                // A selected card keeps the badge's own green; only an unselected card tints it
                // gray.
                if (!cardSelected) {
                    background.setTint(
                            ContextCompat.getColor(context, R.color.gray)
                    )
                }

                setTextColor(
                        ContextCompat.getColor(context, if (cardSelected) R.color.white_color else R.color.label_gray)
                )
            }
        } else if (price != null && price!! > 0) {
            findViewById<Label>(R.id.labelPriceShipping).apply {
                // The same label can switch between both styles, so this resets the padding and
                // background that the free branch set.
                setPadding(0, 0, 0, 0)

                fontWeight = 700
                textSize = 14f

                text = price!!.toCurrency()
                background = null

                setTextColor(
                        ContextCompat.getColor(context, if (cardSelected) R.color.light_gray_78 else R.color.gray_4)
                )
            }
        }
    }
}

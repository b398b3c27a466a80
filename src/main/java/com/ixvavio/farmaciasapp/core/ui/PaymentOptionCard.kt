/*
 * A selectable payment tile that inflates its own layout, reads its label, its plain and filled
 * icons and its starting selection from XML attributes, and redraws itself through render(). The
 * cardSelected, isPix and comingSoon setters each store the value and call render(). render()
 * rebuilds the label color, background, icon and subtitle from all three flags together, so the
 * final look does not depend on the order the flags are set in.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.ixvavio.farmaciasapp.core.R

import kotlinx.android.synthetic.main.payment_option_selection.view.*

class PaymentOptionCard: LinearLayout {

    // Icon shown while unselected; cardImageFilled is shown while selected, unless isPix replaces
    // it.
    private var cardImage: Drawable? = null
    private var cardImageFilled: Drawable? = null
    var cardSelected: Boolean = false
        set(value) {
            field = value
            render()
        }

    // Only affects the selected state, where a fixed Pix icon takes the place of cardImageFilled.
    var isPix: Boolean = false
        set(value) {
            field = value
            render()
        }

    var comingSoon: Boolean = false
        set(value) {
            field = value
            render()
        }

    // @JvmOverloads generates the constructor signatures that XML inflation needs; defStyleRes
    // falls back to CardButtonStyle when no style is given.
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null,  defStyleAttr: Int = 0, defStyleRes: Int = R.style.CardButtonStyle) : super(context,attrs,defStyleAttr,defStyleRes) {
        finishInit(context, attrs)
    }

    private fun finishInit(context: Context, attrs: AttributeSet? = null) {
        val inflater: LayoutInflater? = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        inflater?.inflate(R.layout.payment_option_selection, this)

        val attributes = context.obtainStyledAttributes(attrs, R.styleable.PaymentOptionCard)
        try {
            cardSelected = attributes.getBoolean(R.styleable.PaymentOptionCard_selectedPayment, false)
            labelPayment.text = attributes.getString(R.styleable.PaymentOptionCard_cardText)
            cardImage = attributes.getDrawable(R.styleable.PaymentOptionCard_cardImage)
            cardImageFilled = attributes.getDrawable(R.styleable.PaymentOptionCard_cardImageFilled)
            imageViewPayment.setImageDrawable(cardImage)
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            attributes.recycle()
        }
        render()
    }

    private fun render() {
        labelSubtitleComingSoon.visibility = View.GONE
        if (cardSelected) {
            labelPayment.setTextColor(ContextCompat.getColor(context,R.color.green_2))
            paymentOptionCard.background = ContextCompat.getDrawable(context,R.drawable.default_button_enabled)
            if (isPix)
                imageViewPayment.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pix_filled))
            else
                imageViewPayment.setImageDrawable(cardImageFilled)
        } else {
            labelPayment.setTextColor(ContextCompat.getColor(context,R.color.gray_d3))
            imageViewPayment.setImageDrawable(cardImage)
            paymentOptionCard.background = ContextCompat.getDrawable(context,R.drawable.white_card_background)
            // The coming-soon subtitle is only shown for unselected cards; render() hides it
            // first in every other case.
            if (comingSoon) {
                labelSubtitleComingSoon.text = context.getString(R.string.label_coming_soon)
                labelSubtitleComingSoon.setTextColor(ContextCompat.getColor(context,R.color.label_color))
                labelSubtitleComingSoon.visibility = View.VISIBLE
            }
        }
    }
}

/*
 * A ConstraintLayout that inflates card_section and shows either a saved payment card or an empty
 * state with an add-card button. Each property setter writes straight to its own views, and there
 * is no shared render step. Because of that, the order of assignment matters: isCardAccepted reads
 * imageProvider when it picks the coloured or black asset. Setting imageProvider afterwards always
 * restores the coloured asset, even when the card is marked as not accepted. The XML attribute
 * showArrow is read once during construction.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.useCase.CardProvider
import com.ixvavio.farmaciasapp.io.model.PaymentCard

class CardSection @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.card_section, this)

        // Get the XML attributes
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.CardSection)

        // If showArrow is absent from the XML, it defaults to true, so the arrow is visible.
        try {
            // Indicate if the arrow will be shown or not in the card
            findViewById<ImageView>(R.id.imageArrow).visibility = if (
                attributes.getBoolean(
                    R.styleable.CardSection_showArrow,
                    true
                )
            ) View.VISIBLE else View.GONE
        } finally {
            // We always recycle after the task is done
            attributes.recycle()
        }

    }

    /**
     * A non-null callback switches the card to its empty state, and the add-card button invokes
     * it. A null callback shows the card section again; the listener is still attached but does
     * nothing.
     */
    var showEmptyState: (() -> Unit)? = null
        set(value) {
            field = value
            findViewById<CardView>(R.id.creditCartSection).visibility =
                if (value == null) View.VISIBLE else View.GONE
            findViewById<ConstraintLayout>(R.id.emptyStateSection).visibility =
                if (value == null) View.GONE else View.VISIBLE
            findViewById<DefaultButton>(R.id.buttonAddCard).setOnClickListener {
                value?.invoke()
            }
        }

    var paymentCard: PaymentCard? = null
        set(value) {
            field = value
            // The description is made visible on every assignment, including null.
            findViewById<Label>(R.id.labelCardDescription).visibility = VISIBLE
            findViewById<Label>(R.id.labelCardDescription).text =
                context.getString(
                    R.string.label_card_last_digits,
                    value?.lastFourCardNumbers
                )


        }

    /**
     * The coloured asset is set on every assignment, whatever the current isCardAccepted value.
     */
    var imageProvider: CardProvider? = null
        set(value) {
            field = value
            findViewById<ImageView>(R.id.imageViewPaymentCard).visibility = VISIBLE
            findViewById<ImageView>(R.id.imageViewPaymentCard).setImageDrawable(
                value?.asset?.let {
                    ContextCompat.getDrawable(
                        context,
                        it
                    )
                }
            )
        }

    /**
     * Both null and "" show the placeholder card name instead.
     */
    var cardNameFavorite: String? = null
        set(value) {
            field = value
            findViewById<Label>(R.id.labelCardName).text =
                if (field.isNullOrEmpty()) context?.getString(R.string.placeholder_card_name) else field
        }

    /**
     * The initial true value does not run this setter, so until it is assigned, the invalid-card
     * section keeps whatever visibility the layout gives it.
     */
    var isCardAccepted: Boolean = true
        set(value) {
            field = value

            findViewById<ConstraintLayout>(R.id.sectionInvalidCard).visibility =
                if (value) {
                    GONE
                } else {
                    VISIBLE
                }

            // An accepted card uses label_color text and the coloured asset. A rejected card uses
            // gray_4 text and blackAsset. In either case, a null imageProvider or asset clears the
            // image.
            if (value) {
                findViewById<Label>(R.id.labelCardName).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.label_color
                    )
                )
                findViewById<Label>(R.id.labelCardDescription).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.label_color
                    )
                )
                findViewById<ImageView>(R.id.imageViewPaymentCard).setImageDrawable(
                    imageProvider?.asset?.let {
                        ContextCompat.getDrawable(
                            context,
                            it
                        )
                    }
                )
            } else {
                findViewById<Label>(R.id.labelCardName).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.gray_4
                    )
                )
                findViewById<Label>(R.id.labelCardDescription).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.gray_4
                    )
                )
                findViewById<ImageView>(R.id.imageViewPaymentCard).setImageDrawable(
                    imageProvider?.blackAsset?.let {
                        ContextCompat.getDrawable(
                            context,
                            it
                        )
                    }
                )
            }
        }

    /**
     * Anchors the tooltip below the tooltipEditCard view. Nothing is shown if getTooltipsBalloon
     * returns null, and the !! throws if that view is missing from the layout.
     */
    fun showTooltipCard() {
        context?.let { context ->
            val balloon =
                getTooltipsBalloon(context, context.getString(R.string.label_tooltip_add_edit_card))
            balloon?.showAlignBottom(findViewById<View?>(R.id.tooltipEditCard)!!)
        }
    }

}

/*
 * Shows a progress strip for the cart flow and highlights completed steps according to the
 * currentStep XML attribute. The constructor keeps the attribute set, inflates the layout and
 * calls render, which reads the step once; nothing changes it afterwards. Step 1 marks shipping
 * active and step 2 marks both shipping and payment. Any other value, including the default 0,
 * leaves the layout as inflated.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout

import com.ixvavio.farmaciasapp.core.R

class ShoppingCartSteps: ConstraintLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, R.style.Label)

    /**
     * This field is kept so render can read the styled attributes after the views it restyles have
     * been inflated.
     */
    private var attrs: AttributeSet? = null

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        // The property initializer runs before this body, so this value is the one render reads.
        this.attrs = attrs
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.shopping_cart_steps, this)

        render()
    }

    private fun render() {
        var a: TypedArray? = null
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.ShoppingCartSteps)
            when (a.getInt(R.styleable.ShoppingCartSteps_currentStep, 0)) {
                1 -> setShippingStepActive()
                // Step 2 lights the shipping step as well as the payment step.
                2 -> {
                    setShippingStepActive()
                    setPaymentStepActive()
                }
            }
        } finally {
            a?.recycle()
        }
    }

    /**
     * Turns the shipping circle green, shows a white-tinted icon, colors the label green and
     * paints the divider from the cart to shipping green.
     */
    private fun setShippingStepActive() {
        // background
        findViewById<ImageView>(R.id.imageViewShippingStep).background =
                AppCompatResources.getDrawable(context, R.drawable.green_circle_background)
        // image
        findViewById<ImageView>(R.id.imageViewShippingStep).setImageDrawable(
                AppCompatResources.getDrawable(context, R.drawable.ic_location_red)
                )
        // SRC_IN with a white tint draws the icon white inside the green circle.
        findViewById<ImageView>(R.id.imageViewShippingStep).drawable?.setTintMode(PorterDuff.Mode.SRC_IN)
        findViewById<ImageView>(R.id.imageViewShippingStep).drawable?.setTint(resources.getColor(R.color.white_color))

        // text
        findViewById<Label>(R.id.labelShippingStep).setTextColor(resources.getColor(R.color.green_2))

        // horizontal divider
        findViewById<HorizontalDivider>(R.id.stepCartToShipping).findViewById<RelativeLayout>(R.id.layoutHorizontalDivider)
                .background = AppCompatResources.getDrawable(context, R.color.green_2)
    }

    /**
     * Works like the shipping step for the payment icon, the label and the divider from shipping
     * to payment. Each divider is reached through its own HorizontalDivider because both contain a
     * child with the id layoutHorizontalDivider.
     */
    private fun setPaymentStepActive() {
        // background
        findViewById<ImageView>(R.id.imageViewPaymentStep).background =
                AppCompatResources.getDrawable(context, R.drawable.green_circle_background)
        // image
        findViewById<ImageView>(R.id.imageViewPaymentStep).setImageDrawable(
                AppCompatResources.getDrawable(context, R.drawable.ic_card_filled)
                )
        findViewById<ImageView>(R.id.imageViewPaymentStep).drawable?.setTintMode(PorterDuff.Mode.SRC_IN)
        findViewById<ImageView>(R.id.imageViewPaymentStep).drawable?.setTint(resources.getColor(R.color.white_color))

        // text
        findViewById<Label>(R.id.labelShippingPaymentStep).setTextColor(resources.getColor(R.color.green_2))

        // horizontal divider
        findViewById<HorizontalDivider>(R.id.stepShippingToPayment)
                .findViewById<RelativeLayout>(R.id.layoutHorizontalDivider)
                .background = AppCompatResources.getDrawable(context, R.color.green_2)
    }
}

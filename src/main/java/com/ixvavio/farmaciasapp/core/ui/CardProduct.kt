/*
 * A ConstraintLayout card inflates card_product and shows one SearchOffer: its name, price,
 * struck-through original price, discount tag, product image, pharmacy logo, delivery time and
 * cost, and a coloured top-row label. State lives in four properties, and each setter re-runs only
 * the render functions that read it, writing straight into child views found with findViewById.
 * Setting product runs every render function, with renderLabel last, so its result decides the
 * top-row label's final text, tint and visibility. animateLabel briefly shows the add-to-cart
 * text, then calls renderLabel when the animation ends to restore the offer label.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.SearchOffer
import com.squareup.picasso.Picasso

class CardProduct @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
): ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Order matters: renderLabel runs after renderLayoutTopRow and overwrites the top row. With a
     * null product, only renderShipping and renderLabel change anything: they hide the shipping
     * block and make the top-row label invisible, and other views keep their last content.
     */
    var product: SearchOffer? = null
        set(value) {
            field = value
            render()
            renderLayoutTopRow()
            renderShipping()
            renderPharmacyLogo()
            renderLabel()
        }

    /**
     * Unlike the product setter, this does not call renderLabel, so the add-to-cart text and green
     * tint set by renderLayoutTopRow stay on screen while this is true.
     */
    var viewAddCartItem: Boolean = false
    set(value) {
        field = value
        render()
        renderLayoutTopRow()
    }

    /**
     * Re-runs only renderShipping, so the price and label views stay untouched.
     */
    var showShippingTime: Boolean = false
    set(value) {
        field = value
        renderShipping()
    }

    var showPharmacyLogo: Boolean = false
        set(value) {
            field = value
            renderPharmacyLogo()
        }

    /**
     * The layout must be inflated before the attributes are read, because the setters below call
     * findViewById. Product is still null here, so renderShipping only hides the shipping block
     * and renderPharmacyLogo does nothing.
     */
    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.card_product,
            this
        )
        // The variable is nullable so that the finally block recycles the array only if
        // obtainStyledAttributes returned one.
        var typedArray: TypedArray? = null
        try {
            typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.CardProduct
            )
            // Both flags default to true when the XML omits the attribute.
            showShippingTime = typedArray.getBoolean(R.styleable.CardProduct_shippingTime, true)
            showPharmacyLogo = typedArray.getBoolean(R.styleable.CardProduct_hasPharmacy, true)
        } finally {
            typedArray?.recycle()
        }
    }

    /**
     * Does nothing while product is null; fills the price area, name and product image.
     */
    private fun render() {
        product?.let { productRef ->

            if (productRef.product.isPurchase.orZero() == 0) findViewById<ImageView>(R.id.imageAddProductCart).visibility = View.GONE

            // The original price shows only when it is non-zero and above the current price. For
            // example, 120.0 against 99.9 shows it struck through; 0.0, or 99.9 against 99.9, sets
            // it INVISIBLE, so it keeps its space in the layout.
            if (productRef.offer.priceOriginal != 0.0 && productRef.offer.priceOriginal > productRef.offer.price) {
                findViewById<Label>(R.id.labelCartItemOriginalPrice).isVisible = true
                findViewById<Label>(R.id.labelCartItemOriginalPrice).text =
                    productRef.offer.priceOriginal.toCurrency()
                // The strike-through flag is ORed into the existing paint flags, so other flags
                // are kept.
                findViewById<Label>(R.id.labelCartItemOriginalPrice).paintFlags =
                    findViewById<Label>(R.id.labelCartItemOriginalPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else findViewById<Label>(R.id.labelCartItemOriginalPrice).visibility = View.INVISIBLE

            // Only a positive percentage shows the tag, formatted through a string resource with
            // the number as text.
            if (productRef.offer.percentageDiscount > 0) {
                findViewById<Label>(R.id.offerDiscountTag).isVisible = true
                findViewById<Label>(R.id.offerDiscountTag).text =
                    context.getString(
                        R.string.label_percentagem_discount,
                        productRef.offer.percentageDiscount.toString()
                    )
                findViewById<Label>(R.id.offerDiscountTag).setTextColor(resources.getColor(R.color.white_color))
                findViewById<Label>(R.id.offerDiscountTag).background =
                    AppCompatResources.getDrawable(
                        context,
                        R.drawable.green_background_rounded_corners_12
                    )
            } else findViewById<Label>(R.id.offerDiscountTag).isVisible = false


                findViewById<Label>(R.id.labelCartItemPrice).text =
                    productRef.offer.price.toCurrency()
                findViewById<Label>(R.id.labelCartProductName).text =
                    productRef.product.name

                // The image URL comes from a string template filled with the product id.
                Picasso.get()
                    .load(
                        context.getString(
                            R.string.image_url_product_small,
                            productRef.product.id.toString()
                        )
                    )
                    .into(findViewById<ImageView>(R.id.imageProduct))
        }
    }
    /**
     * When showShippingTime is false, the logo is set GONE. This branch never sets it back to
     * visible.
     */
    private fun renderPharmacyLogo() {
        product?.let {
            if (showPharmacyLogo)
                Picasso.get()
                    .load(
                        context.getString(
                            R.string.image_url_pharmacy_small,
                            it.pharmacy.id.toString()
                        )
                    )
                    .into(findViewById<ImageView>(R.id.imagePharmacyLogo))
            else {
                findViewById<ImageView>(R.id.imagePharmacyLogo).visibility = View.GONE
            }
        }
    }

    /**
     * The top-row label becomes INVISIBLE, keeping its space, only when the card is not in
     * add-to-cart mode and the offer has no label. The add-to-cart icon shows only for a
     * purchasable product outside that mode.
     */
    private fun renderLayoutTopRow() {
        product?.let { productRef ->
            findViewById<Label>(R.id.labelLayoutTopRow).isInvisible = !viewAddCartItem && productRef.offer.label == null
            findViewById<QuantityPicker>(R.id.quantityPicker).isVisible = viewAddCartItem
            findViewById<QuantityPicker>(R.id.quantityPicker)
                .textSizeNumber = 16f
            findViewById<ImageView>(R.id.imageAddProductCart).isVisible =
                this.product?.product?.isPurchase.orZero() != 0 && !viewAddCartItem


            if (viewAddCartItem) {
                // mutate() gives this view its own drawable state, so tinting it does not recolour
                // other views that share the same background drawable.
                findViewById<Label>(R.id.labelLayoutTopRow).background.mutate().setTint(resources.getColor(
                    R.color.green_success))
                findViewById<Label>(R.id.labelLayoutTopRow).text = context.getString(R.string.label_add_cart)
            } else {
                // bgColor and textColor must be strings that Color.parseColor accepts, such as
                // "#RRGGBB". Otherwise it throws IllegalArgumentException.
                productRef.offer.label?.let { label ->
                    findViewById<Label>(R.id.labelLayoutTopRow).background.mutate().setTint(
                        Color.parseColor(
                            label.bgColor
                        )
                    )
                    findViewById<Label>(R.id.labelLayoutTopRow)
                        .setTextColor(Color.parseColor(label.textColor))
                    findViewById<Label>(R.id.labelLayoutTopRow).text = label.text
                }
            }
        }
    }

    private fun renderShipping() {
        // Hidden first, so the block stays hidden when the product is null, shipping is turned
        // off, or there is no DELIVERY entry.
        findViewById<ConstraintLayout>(R.id.layoutShippingTime).visibility = View.GONE
        product?.let { productRef ->
            if (showShippingTime) {
                findViewById<Label>(R.id.labelCartProductName).setPadding(
                    0,
                    0,
                    0,
                    findViewById<Label>(R.id.labelCartProductName).getPixelFromDp(8)
                )
                // Only the first shipping entry whose type is exactly "DELIVERY" is used. A null
                // shippings list leaves the block hidden.
                productRef.pharmacy.shippings?.firstOrNull { it.type == "DELIVERY" }?.let {
                    findViewById<ConstraintLayout>(R.id.layoutShippingTime).visibility = View.VISIBLE
                    findViewById<Label>(R.id.labelShippingPrice).visibility = View.VISIBLE
                    findViewById<Label>(R.id.labelShippingTime).visibility = View.VISIBLE
                    findViewById<Label>(R.id.labelShippingTime).text =
                        it.physicalStockTime.minutes.getHourAndDay()
                    // A zero or missing cost shows the free-delivery resource text in green
                    // instead of an amount.
                    if (it.shippingCost.orZero() == 0.0) {
                        findViewById<Label>(R.id.labelShippingPrice).text =
                            context.getString(R.string.label_free_delivery_green).toSpanned()
                                .toString()
                        findViewById<Label>(R.id.labelShippingPrice).setTextColor(ContextCompat.getColor(context, R.color.green_success))
                    } else {
                        // The paid branch resets the size, background and text colour, so the
                        // label does not keep the green colour set by the free branch.
                        findViewById<Label>(R.id.labelShippingPrice).layoutParams.width =
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        findViewById<Label>(R.id.labelShippingPrice).layoutParams.height =
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        findViewById<Label>(R.id.labelShippingPrice).text =
                            it.shippingCost.toCurrency()
                        findViewById<Label>(R.id.labelShippingPrice).background = null
                        findViewById<Label>(R.id.labelShippingPrice).setTextColor(ContextCompat.getColor(context, R.color.label_color))
                    }
                }
            } else findViewById<Label>(R.id.labelCartProductName).setPadding(
                0,
                0,
                0,
                findViewById<Label>(R.id.labelCartProductName).getPixelFromDp(8)
            )
        }
    }

    /**
     * Used as the last step of the product setter and as the callback when the animation ends.
     * With no offer label, the row is made INVISIBLE, not GONE, so the card keeps its height.
     */
    private fun renderLabel() {
        product?.offer?.label?.let { label ->
            findViewById<Label>(R.id.labelLayoutTopRow).background.mutate().setTint(Color.parseColor(label.bgColor))
            findViewById<Label>(R.id.labelLayoutTopRow).setTextColor(Color.parseColor(label.textColor))
            findViewById<Label>(R.id.labelLayoutTopRow).text = label.text
            findViewById<Label>(R.id.labelLayoutTopRow).isVisible = true
        } ?: run {
            findViewById<Label>(R.id.labelLayoutTopRow).isInvisible = true
        }

    }

    /**
     * Public trigger: it first sets the add-to-cart text with a green tint and white text, and
     * after animateTopToBottom ends, renderLabel puts back the offer label or hides the row. This
     * is safe with a null product because renderLabel then only hides the label.
     */
    fun animateLabel() {
        findViewById<Label>(R.id.labelLayoutTopRow).background.mutate().setTint(resources.getColor(
            R.color.green_success))
        findViewById<Label>(R.id.labelLayoutTopRow).text = context.getString(R.string.label_add_cart)
        findViewById<Label>(R.id.labelLayoutTopRow).setTextColor(ContextCompat.getColor(context, R.color.white_text_color))
        findViewById<Label>(R.id.labelLayoutTopRow).animateTopToBottom {
            renderLabel()
        }
    }

    /**
     * Wraps a lambda as an AnimationListener that runs it only when the animation ends. Start and
     * repeat events are ignored.
     */
    private fun animateListener(function: () -> Unit) =
        object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                function.invoke()
            }

            override fun onAnimationRepeat(animation: Animation?) {}

        }
}

/*
 * A checkout summary view that fills shared total and coupon labels and one of two item lists.
 * Setting shoppingCart or shoppingCartInfo selects cart mode: totals come from the cart's
 * per-shipping-type totals, and shoppingSummaryList is shown with a new ShoppingSummaryAdapter.
 * Setting order selects order mode: totals are computed from the order's own fields, and
 * orderPharmacySummary is shown with ShoppingSummaryItemsAdapter. Every setter redraws straight
 * away, so whichever mode was set last owns the shared labels. setupDonate() always recomputes the
 * cart-mode totals.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.adapter.ShoppingSummaryAdapter
import com.ixvavio.farmaciasapp.core.adapter.ShoppingSummaryItemsAdapter
import com.ixvavio.farmaciasapp.core.utils.isNotCouponMinAmount
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartInfo

import kotlinx.android.synthetic.main.payment_section.view.*

import kotlin.math.roundToInt

class PaymentSection: ConstraintLayout {

    /**
     * Setting both cart properties one after the other rebuilds everything twice, the first time
     * with the other property still null.
     */
    var shoppingCart: ShoppingCart? = null
        set(value) {
            field = value
            setupPaymentSectionShoppingCart()
            setupShoppingCartSummaryList()
        }

    var shoppingCartInfo: ShoppingCartInfo? = null
        set(value) {
            field = value
            setupPaymentSectionShoppingCart()
            setupShoppingCartSummaryList()
        }

    var order: Order? = null
        set(value) {
            field = value

            labelTotalOrdersPrice.text = value?.total.orZero().toCurrency()
            // Switches to order mode; the total set on the line above is then recomputed inside
            // setupPaymentSectionShoppingDetailFragment().
            setupOrderSummaryList()
        }

    /**
     * A null value hides both donation rows; a non-null value is added to the cart-mode total.
     */
    var donatePrice: Int? = null
        set(value) {
            field = value
            setupDonate()
        }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null,  defStyleAttr: Int = 0, defStyleRes: Int = 0) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Inflating here, before any setter can run, matters because every setter writes to the
     * inflated views.
     */
    init {
        val inflater: LayoutInflater? = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        inflater?.inflate(R.layout.payment_section, this)
    }

    private fun setupPaymentSectionShoppingCart() {
        // A non-empty authorized pickup person selects the PICKUP totals entry, otherwise
        // DELIVERY; if allTotals has no entry of that type, every amount falls back to zero.
        // Example: total 50 with a donation of 5 shows 55.
        val hasPharmacyPickedByPerson = shoppingCartInfo?.pickupAuthorizedPerson.isNullOrEmpty().not()
        val type = if (hasPharmacyPickedByPerson) "PICKUP" else "DELIVERY"
        val summaryFound = shoppingCart?.allTotals?.find { it.shippingType == type }
        labelTotalOrdersPrice.text = (summaryFound?.total.orZero() + donatePrice.orZero()).toCurrency()
        // Coupon rows appear only when the cart has a coupon and isNotCouponMinAmount() is false
        // for it.
        val couponApplied = !shoppingCart.isNotCouponMinAmount() && shoppingCart?.coupon != null
        labelCouponTitle.text = context.getString(R.string.label_coupon_code_with_hashtag, shoppingCart?.coupon?.code)
        labelCouponPriceDiscount.text = context.getString(R.string.minus_currency, summaryFound?.discount.orZero().toCurrency())
        // The partial price is the subtotal plus shipping, before the discount.
        labelParcialOrderPrice.text = (summaryFound?.subtotal.orZero() + summaryFound?.shippingCost.orZero()).toCurrency()
        labelParcialOrderPrice.visibility = if (couponApplied) View.VISIBLE else View.GONE
        labelSubtotalTitle.visibility = if (couponApplied) View.VISIBLE else View.GONE
        labelCouponTitle.visibility = if (couponApplied) View.VISIBLE else View.GONE
        labelCouponPriceDiscount.visibility = if (couponApplied) View.VISIBLE else View.GONE
    }

    private fun setupPaymentSectionShoppingDetailFragment() {

        // Total = amount − discount + shipping, and the partial is amount + shipping. Example:
        // amount 100, discount 10, shipping 15 shows a partial of 115 and a total of 105. With a
        // null amount, the total is just the shipping cost.
        val totalWithCoupon = order?.amount?.minus(order?.coupon?.discount.orZero())
        val subtotalWithCoupon = order?.amount?.plus(order?.shipping?.cost.orZero())
        // Unlike cart mode, coupon rows here depend only on whether a coupon exists.
        val hasCoupon = order?.coupon != null
        labelCouponTitle.text = context.getString(R.string.label_coupon_code_with_hashtag, order?.coupon?.code)
        labelCouponPriceDiscount.text = context.getString(R.string.minus_currency, order?.coupon?.discount.orZero().toCurrency())
        labelParcialOrderPrice.text = subtotalWithCoupon.orZero().toCurrency()
        labelTotalOrdersPrice.text = totalWithCoupon.orZero().plus(order?.shipping?.cost.orZero()).toCurrency()
        labelParcialOrderPrice.visibility = if (hasCoupon) View.VISIBLE else View.GONE
        labelSubtotalTitle.visibility = if (hasCoupon) View.VISIBLE else View.GONE
        labelCouponTitle.visibility = if (hasCoupon) View.VISIBLE else View.GONE
        labelCouponPriceDiscount.visibility = if (hasCoupon) View.VISIBLE else View.GONE
    }

    private fun setupOrderSummaryList() {
        orderPharmacySummary.visibility = View.VISIBLE
        shoppingSummaryList.visibility = View.GONE
        setupOrderPharmacySummary()
        setupPaymentSectionShoppingDetailFragment()
        val adapter = ShoppingSummaryItemsAdapter()
        // When items is null, the adapter keeps its default cartItems.
        order?.items?.let { adapter.cartItems = it }
        orderPharmacySummary.recyclerView.layoutManager = LinearLayoutManager(context)
        orderPharmacySummary.recyclerView.adapter = adapter
    }

    private fun setupOrderPharmacySummary() {
        orderPharmacySummary.imageViewDotted.visibility = View.GONE
        orderPharmacySummary.labelPharmacyName.text = order?.pharmacy?.name
        orderPharmacySummary.labelSubtotalPrice.text = order?.amount?.toCurrency()

        // Only a positive shipping cost is printed as a price; a null or zero cost shows the
        // free-delivery badge.
        if (order?.shipping?.cost != null && order?.shipping?.cost.orZero() > 0) {
            orderPharmacySummary.labelShippingPrice.text = order?.shipping?.cost?.toCurrency()
        } else {
            val styleShipping = orderPharmacySummary.labelShippingPrice
            // dp to px, rounded
            val density = resources.displayMetrics.density
            // With density 2.0 this gives 16 px of horizontal padding and 8 px of vertical
            // padding.
            val padding = (8 * density).roundToInt()
            val paddingTop = (4 * density).roundToInt()
            styleShipping.setPadding(padding, paddingTop, padding, paddingTop)
            styleShipping.text = context.getString(R.string.label_free_delivery)
            styleShipping.background = AppCompatResources.getDrawable(context, R.drawable.green_background_rounded_corners_12)
            styleShipping.setTextColor(resources.getColor(R.color.white_color))
        }
    }

    private fun setupShoppingCartSummaryList() {
        orderPharmacySummary.visibility = View.GONE
        shoppingSummaryList.visibility = View.VISIBLE
        val adapter = ShoppingSummaryAdapter()
        adapter.shoppingCart = shoppingCart
        adapter.shoppingCartInfo = shoppingCartInfo
        shoppingSummaryList.layoutManager = LinearLayoutManager(context)
        shoppingSummaryList.adapter = adapter
    }

    private fun setupDonate() {
        // Both donation rows are visible exactly when donatePrice is non-null.
        labelDonatePrice.visibility = if (donatePrice != null) View.VISIBLE else View.GONE
        labelDonateTitle.visibility = if (donatePrice == null) View.GONE else View.VISIBLE
        labelDonatePrice.text = donatePrice?.toCurrency()
        // The cart total includes the donation, so it has to be recomputed on every change.
        setupPaymentSectionShoppingCart()
    }

}

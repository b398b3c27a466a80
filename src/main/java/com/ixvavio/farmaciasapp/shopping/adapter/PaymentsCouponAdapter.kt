/*
 * Builds one coupon row for each cart in the shopping cart. Each row shows a pharmacy header when
 * there is more than one cart. Without an applied coupon, the row shows how many of that
 * pharmacy's coupons are available. With an applied coupon, it shows the coupon's title, its rules
 * and its progress towards the minimum amount. Clicks are forwarded to AdapterListener.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.ui.toCurrency
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.Cart
import com.ixvavio.farmaciasapp.io.model.CouponAPI
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.shopping.R
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import kotlinx.android.synthetic.main.row_coupon_payments.view.*

class PaymentsCouponAdapter(private val listener: AdapterListener) :
    RecyclerView.Adapter<PaymentsCouponAdapter.PaymentsCouponViewHolder>() {

    // Item count and binding both read this field, so assigning a new cart redraws every row;
    // changes made inside the same object do not pass through this setter.
    var shoppingCart: ShoppingCart? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentsCouponViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_coupon_payments, parent, false)
        return PaymentsCouponViewHolder(view)
    }

    // A null cart or null carts list gives zero rows.
    override fun getItemCount(): Int = shoppingCart?.carts?.size.orZero()

    override fun onBindViewHolder(holder: PaymentsCouponViewHolder, position: Int) {
        // getOrNull leaves the row unbound instead of throwing when the position is past the list.
        shoppingCart?.carts?.getOrNull(position)?.let(holder::bind)
    }

    inner class PaymentsCouponViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * A null cart.coupon means nothing is applied, so the row offers the pharmacy's available
         * coupons instead.
         */
        fun bind(cart: Cart) {
            setupStore(cart)

            if (cart.coupon == null) {
                bindCoupons(cart)
            } else {
                bindCoupon(cart)
            }
        }

        /**
         * Rows are recycled, so this branch must reset every view that bindCoupon may have shown,
         * such as the delete icon, rules and progress.
         */
        private fun bindCoupons(cart: Cart){

            // Coupons are keyed by the pharmacy id as a string; a missing key or null map yields
            // an empty list and the disabled branch.
            val coupons = shoppingCart?.coupons?.get(cart.pharmacy.id.toString()) ?: emptyList()

            itemView.labelCouponTitle.text = itemView.context.getString(R.string.label_coupon_title)

            // esconder tudo do cupom
            itemView.containerProgress.isVisible = false
            itemView.containerRules.isVisible = false
            itemView.imageDelete.isVisible = false

            if (coupons.isNotEmpty()) {
                // One coupon uses the singular text; three coupons use the plural text filled with
                // "3".
                itemView.labelCouponDescription.text = if (coupons.size == 1)
                    itemView.context.getString(R.string.label_coupon_one_unit)
                else
                    itemView.context.getString(R.string.label_coupon_more_unit, coupons.size.toString())

                itemView.imageGoToCoupons.isVisible = true
                itemView.containerCoupon.isEnabled = true
                // The click hands over this cart and only this pharmacy's coupons.
                itemView.containerCoupon.setOnClickListener {
                    listener.onPromotionsClicked(cart, coupons)
                }
                itemView.imageCoupon.drawable?.setTint(ContextCompat.getColor(itemView.context, R.color.green_2))
                itemView.labelCouponTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.label_color))
                itemView.labelCouponDescription.setTextColor(ContextCompat.getColor(itemView.context, R.color.label_color))
            } else {
                itemView.labelCouponDescription.text = itemView.context.getString(R.string.label_coupon_not_has_unit)
                // With nothing to pick, the listener is cleared and the row is disabled and greyed
                // out.
                itemView.containerCoupon.setOnClickListener(null)
                itemView.imageGoToCoupons.isVisible = false
                itemView.containerCoupon.isEnabled = false
                itemView.imageCoupon.drawable?.setTint(ContextCompat.getColor(itemView.context, R.color.label_color_light))
                itemView.labelCouponTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.label_color_light))
                itemView.labelCouponDescription.setTextColor(ContextCompat.getColor(itemView.context, R.color.label_color_light))
            }

        }

        private fun bindCoupon(cart: Cart){
            itemView.labelCouponTitle.text = cart.coupon?.title
            itemView.labelCouponDescription.text = cart.coupon?.description
            // não permitir abrir a tela de cupons quando tem um cupom aplicado
            itemView.containerCoupon.setOnClickListener(null)
            itemView.containerCoupon.isEnabled = true
            itemView.imageCoupon.drawable?.setTint(ContextCompat.getColor(itemView.context, R.color.green_2))
            itemView.labelCouponTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.label_color))
            itemView.labelCouponDescription.setTextColor(ContextCompat.getColor(itemView.context, R.color.label_color))

            // The delete icon is the only action on a row with an applied coupon.
            itemView.imageDelete.setOnClickListener { listener.onDeleteCoupon(cart) }
            itemView.imageDelete.isVisible = true
            itemView.imageGoToCoupons.isVisible = false

            itemView.containerRules.isVisible = true
            itemView.containerProgress.isVisible = true

            // Each rule gets its own line prefixed with "· "; null rules give empty text.
            itemView.labelRules.text = cart.coupon?.rules?.joinToString(separator = "\n") { "· $it" } ?: ""
            itemView.imageSeeMoreRules.setOnClickListener {
                // Flips between shown and gone, and the arrow points up while the rules are
                // expanded.
                itemView.labelRules.isGone = itemView.labelRules.isVisible
                val image = if (itemView.labelRules.isVisible) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down
                itemView.imageSeeMoreRules.setImageDrawable(ContextCompat.getDrawable(itemView.context, image))
            }

            // A null coupon or minimum counts as 0, which sends the row to the completed branch.
            val minAmount = cart.coupon?.minAmount.orZero()
            // Example: minimum 100 and subtotal 60 give need 40, so the progress is (100 - 40) *
            // 100 / 100 = 60.
            val need = minAmount - cart.subtotal
            if (need > 0) {
                // setando progress e texto da progressbar
                itemView.progressPrice.progress = (((minAmount - need) * 100) / minAmount).toInt()

                itemView.labelPriceProgress.isVisible = true
                itemView.labelPriceComplete.isVisible = true
                itemView.labelPriceDone.isGone = true

                itemView.labelPriceProgress.text = itemView.context.getString(
                    R.string.label_coupon_progress,
                    need.toCurrency()
                )
                // Tapping "complete" opens this cart's pharmacy so the user can add items to reach
                // the minimum.
                itemView.labelPriceComplete.setOnClickListener { listener.onOpenStore(cart.pharmacy) }
            } else {
                // The minimum is reached or absent, so the bar is full and the text shows the
                // coupon's discount.
                itemView.progressPrice.progress = 100

                itemView.labelPriceProgress.isGone = true
                itemView.labelPriceComplete.isGone = true
                itemView.labelPriceDone.isVisible = true

                itemView.labelPriceDone.text = itemView.context.getString(
                    R.string.label_coupon_progress_done,
                    cart.coupon?.discount.orZero().toCurrency()
                )
            }
        }

        /**
         * The header appears only when several carts are listed. The image URL comes from a string
         * resource filled with the pharmacy id, is drawn with corner radius 4 and margin 1, and is
         * resized to 32x32.
         */
        private fun setupStore(cart: Cart) {
            val cartSize = shoppingCart?.carts?.size.orZero()
            if (cartSize > 1) {
                itemView.imagePharmacy.isVisible = true
                itemView.labelPharmacyName.isVisible = true
                itemView.labelPharmacyName.text = cart.pharmacy.name
                Picasso.get()
                    .load(
                        itemView.context.getString(
                            R.string.image_url_pharmacy_small,
                            cart.pharmacy.id.toString()
                        )
                    )
                    .transform(RoundedCornersTransformation(4, 1))
                    .resize(32, 32)
                    .into(itemView.imagePharmacy)
            } else {
                itemView.imagePharmacy.isVisible = false
                itemView.labelPharmacyName.isVisible = false
            }
        }
    }

    // The adapter owns no navigation or cart changes; every user action is reported here with the
    // cart or store involved.
    interface AdapterListener {
        fun onPromotionsClicked(cart: Cart, promotions: List<CouponAPI>)
        fun onDeleteCoupon(cart: Cart)
        fun onOpenStore(store: Store)
    }
}

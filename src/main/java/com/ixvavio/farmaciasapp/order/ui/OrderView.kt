/*
 * Compound view that shows one order as a card: its status, delivery text, pharmacy name and logo,
 * a five-star rating area, the first item's picture with a count of the remaining items, and help
 * and rate links. Assigning any of the three public properties re-runs render(), so the card
 * always reflects the latest order and callbacks. render() does nothing while order is null, which
 * leaves the previously drawn content in place. The click listeners look up the callback
 * properties only when clicked, so a callback replaced later is still the one invoked.
 */
package com.ixvavio.farmaciasapp.order.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.ixvavio.farmaciasapp.core.ui.toSpanned
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.order.R
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.order_view.view.*

class OrderView : RelativeLayout {
    // Inflates order_view straight into this layout during construction, so the synthetic view
    // references used by render() already exist before any property is assigned.
    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.order_view, this)
    }
    // Each shorter constructor passes null attributes and zero style ids down the chain to the
    // four-argument super call.
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    // Assigning null here triggers a render that draws nothing, so the card keeps showing the
    // previous order.
    var order: Order? = null
        set(value) {
            field = value
            render()
        }

    var onHelpClicked: (() -> Unit)? = null
        set(value) {
            field = value
            render()
        }

    var onReviewClicked: (() -> Unit)? = null
        set(value) {
            field = value
            render()
        }


    private fun render() {
        if (order != null){

            labelOrderStatus.text = order!!.status.title
            labelOrderDeliveryTime.text = order!!.status.subtitle?.toSpanned()
            labelOrderPharmacyName.text = order!!.pharmacy.name
            Picasso.get().load(order!!.pharmacy.picture?.mediumSize).into(imageOrderPharmacyGroupLogo)

            // The rating section is only shown for orders with status id 5
            if (order!!.status.id === 5L) {
                layout_order_rate.visibility = View.VISIBLE

                // An unrated order shows the rate link. Once a rating exists, the link is swapped
                // for the rated label.
                if (order!!.rating === null){
                    linkRateOrder.visibility = View.VISIBLE
                    labelOrderRated.visibility = View.GONE
                } else {
                    linkRateOrder.visibility = View.GONE
                    labelOrderRated.visibility = View.VISIBLE
                }

                // Integer division turns the raw orderScore into a star count, and a missing
                // rating or score counts as 0. For example, a quotient of 3 fills stars 1 to 3 and
                // leaves 4 and 5 empty, and any value of 5 or more fills all five.
                val rating: Long = if (order!!.rating != null) (order!!.rating!!.orderScore ?: 0).toLong() / Store.RATING_DIV_VALUE else 0

                if(rating >= 1) {
                    this.img_star_rate_1.setImageResource(R.drawable.ic_star_filled)
                } else {
                    this.img_star_rate_1.setImageResource(R.drawable.ic_star_empty)
                }
                if(rating >= 2) {
                    this.img_star_rate_2.setImageResource(R.drawable.ic_star_filled)
                } else {
                    this.img_star_rate_2.setImageResource(R.drawable.ic_star_empty)
                }
                if(rating >= 3) {
                    this.img_star_rate_3.setImageResource(R.drawable.ic_star_filled)
                } else {
                    this.img_star_rate_3.setImageResource(R.drawable.ic_star_empty)
                }
                if(rating >= 4) {
                    this.img_star_rate_4.setImageResource(R.drawable.ic_star_filled)
                } else {
                    this.img_star_rate_4.setImageResource(R.drawable.ic_star_empty)
                }
                if(rating >= 5) {
                    this.img_star_rate_5.setImageResource(R.drawable.ic_star_filled)
                } else {
                    this.img_star_rate_5.setImageResource(R.drawable.ic_star_empty)
                }

            } else {
                // Orders with any other status hide the whole rating area, including both the link
                // and the label.
                layout_order_rate.visibility = View.GONE
                linkRateOrder.visibility = View.GONE
                labelOrderRated.visibility = View.GONE
            }

            if (order!!.items.isNotEmpty()){
                // Cleared when the first item has no image.
                Picasso.get().load(order!!.items[0].image?.mediumSize).into(imageOrderFirstItem)

                // With four items the badge reads "+ 3", because the first item is pictured and
                // only the remaining items are counted.
                if (order!!.items.size > 1) {
                    layoutOrderMoreItems.visibility = View.VISIBLE
                    labelOrderMoreItems.text = "+ ${order!!.items.size -1}"
                } else {
                    layoutOrderMoreItems.visibility = View.GONE
                }
            } else {
                layoutOrderMoreItems.visibility = View.GONE
                // Cancelling the pending Picasso request before clearing the image stops a late
                // load from an earlier order from repainting this view after it has been emptied.
                Picasso.get().cancelRequest(imageOrderFirstItem)
                imageOrderFirstItem.setImageDrawable(null)
            }

            Picasso.get().load(order!!.status.icon?.pngIcon).into(imageOrderListStatus)

            linkOrderHelp.setOnClickListener {
                onHelpClicked?.invoke()
            }

            linkRateOrder.setOnClickListener{
                onReviewClicked?.invoke()
            }
        }
    }
}

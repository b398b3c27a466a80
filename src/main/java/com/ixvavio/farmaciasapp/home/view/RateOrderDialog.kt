/*
 * Shows a bottom sheet that asks the user to rate a delivered order. It displays the first item's
 * image and name, a "+ n" badge for any further items, and when and how the order was received.
 * The close icon and the "rate later" link only dismiss the sheet. The rate button hands the order
 * to the caller's callback and then dismisses. All views are looked up in onViewCreated, after
 * onCreateView has inflated the layout, because requireView() throws before then.
 */
package com.ixvavio.farmaciasapp.home.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.TextLink
import com.ixvavio.farmaciasapp.home.R
import com.ixvavio.farmaciasapp.io.model.Order
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * The order and the callback come only through the constructor. Both have defaults, so the
 * fragment can still be built with no arguments.
 */
class RateOrderDialog(private val order: Order? = null, private val onRateOrder: (order: Order) -> Unit = {}): BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ask_rate_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the system (rotation, restored process), the sheet has no order and closes.
        val order = order ?: return dismiss()

        requireView().findViewById<ImageView>(R.id.imageRateLater).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextLink>(R.id.linkRateLater).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<PrimaryButton>(R.id.btnRateNow).setOnClickListener {
            // The callback runs before dismiss(), so the caller gets the order while the sheet is
            // still attached.
            onRateOrder(order)
            dismiss()
        }

        // First item image and count of the remaining items
        if (order.items.isNotEmpty()) {
            // A first item without an image leaves the image view as the layout defines it.
            order.items[0].image?.let {
                Picasso.get().load(it.mediumSize).into(requireView().findViewById<ImageView>(R.id.imageRateOrderFirstItem))
            }
            // The badge counts the items after the first. For example, three items give "+ 2", and
            // a single item hides the badge.
            if (order.items.size > 1) {
                requireView().findViewById<RelativeLayout>(R.id.layoutRateOrderMoreItems).visibility = View.VISIBLE
                requireView().findViewById<Label>(R.id.labelRateOrderMoreItems).text =
                    "+ ${order.items.size - 1}"
            } else {
                requireView().findViewById<RelativeLayout>(R.id.layoutRateOrderMoreItems).visibility = View.GONE
            }
        } else {
            // With no items, the badge is hidden and firstOrNull() below sets the product name to
            // null.
            requireView().findViewById<RelativeLayout>(R.id.layoutRateOrderMoreItems).visibility = View.GONE
        }

        // Product description and date of delivery
        requireView().findViewById<Label>(R.id.labelRateOrderProductName).text = order.items.firstOrNull()?.name
        // The match is exact and case-sensitive. Any other value, including null or a differently
        // cased value, gets the delivered-in text.
        if (order.shipping.type == "PICKUP") {
            requireView().findViewById<Label>(R.id.labelRateOrderDeliveryIn).text = "Pedido retirado em:"
        } else {
            requireView().findViewById<Label>(R.id.labelRateOrderDeliveryIn).text = "Pedido entregue em:"
        }
        // A null deliveredAt leaves the date label at its layout value.
        order.shipping.deliveredAt?.let { date ->
            requireView().findViewById<Label>(R.id.labelRateOrderDeliveryDate).text = formatDateToUtc(date)
        }
    }


    // Formats the instant as UTC text, parses that text back as UTC, and formats it again. The
    // last formatter has no time zone set, so it uses the device default. Seconds and milliseconds
    // are dropped by the round trip. Example: an instant of 14:30:45 UTC on a device at UTC-3
    // comes out with "11:30" as its time.
    private fun formatDateToUtc(date: Date): String {
        //Convert date to UTC
        val dateToUtc = SimpleDateFormat("dd/MM/yyyy 'às' HH:mm")
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
        val sdf = SimpleDateFormat("dd/MM/yyyy 'às' HH:mm")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val date = sdf.parse(dateToUtc)
        val datePattern = SimpleDateFormat("dd/MM/yyyy 'às' HH:mm")
        return datePattern.format(date)
    }

}

/*
 * Turns an order status code into a localized title and subtitle pair, read from string resources
 * through the given Context. Matching on the code string is exact and case-sensitive.
 */
package com.ixvavio.farmaciasapp.core.useCase

import android.content.Context
import com.ixvavio.farmaciasapp.core.R

object OrderStatusUC {

    /**
     * Unknown codes return null, so callers must handle a missing pair. FAILED reuses the
     * cancelled title but pairs it with the payment-failed subtitle, while CANCELLED uses its own
     * subtitle.
     */
    fun getOrderStatus(context: Context, status: String): Pair<String, String>? = when (status) {

        "WAITING_CONFIRMATION" -> {
            context.getString(R.string.payment_captured) to context.getString(R.string.payment_captured_subtitle)
        }

        "CONFIRMED" -> {
            context.getString(R.string.order_confirmed) to context.getString(R.string.order_confirmed_subtitle)
        }

        "RECEIVED" -> {
            context.getString(R.string.order_sent) to context.getString(R.string.order_sent_subtitle)
        }

        "DELIVERING" -> {
            context.getString(R.string.order_delivery) to context.getString(R.string.order_delivery_subtitle)
        }

        "DELIVERED" -> {
            context.getString(R.string.label_delivery_up) to context.getString(R.string.label_delivery_up_subtitle)
        }

        "AVAILABLE" -> {
            context.getString(R.string.pickup_available) to context.getString(R.string.pickup_available_subtitle)
        }

        "CANCELLED" -> {
            context.getString(R.string.label_order_canceled) to context.getString(R.string.label_order_canceled_subtitle)
        }

        "FAILED" -> {
            context.getString(R.string.label_order_canceled) to context.getString(R.string.payment_failed_subtitle)
        }

        else -> null
    }

}

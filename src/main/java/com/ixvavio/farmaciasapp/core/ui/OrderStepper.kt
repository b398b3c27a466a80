/*
 * Shows an order's progress as a column of OrderStep rows inflated from a layout, with the first
 * row acting as a header. Assigning currentStep runs a chain of handlers: each later status calls
 * the handler for the status before it and then completes one more row, so progress builds up
 * downward. Failed and cancelled orders instead relabel the third row and hide the rows after it.
 * The expand image toggles layoutExpanded, which hides the rows and puts a status summary in the
 * header. expectedDeliveryDate is read only when currentStep is assigned or the layout is toggled,
 * so it must be set before currentStep.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.useCase.OrderStatusUC
import com.ixvavio.farmaciasapp.io.common.getFormattedDeliveryDate
import com.ixvavio.farmaciasapp.io.model.OrderStatus
import java.util.Date

class OrderStepper @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                             defStyleAttr: Int = 0, defStyleRes: Int = 0)
                                             : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Called from the layoutExpanded setter, so on a tap it runs after the flag flips but before
     * resolveLayoutExpandable redraws the rows.
     */
    var onLayoutExpandedChanged: () -> Unit = {}
    var currentStep: OrderStatus? = null
        set(value) {
            field = value

            // Steps are resolved first. When the layout is collapsed, resolveLayoutExpandable then
            // replaces the header that resolveSteps just filled with the collapsed summary.
            resolveSteps(value)
            if (!layoutExpanded) resolveLayoutExpandable()
        }
    var expectedDeliveryDate: Date? = null
    var isTerminalPayment: Boolean = false
        set(value) {
            field = value

            // When true, the third row is hidden, including any failure text that onOrderCanceled
            // writes into it.
            findViewById<OrderStep>(R.id.orderStepThird).setVisibility(if (!value) VISIBLE else GONE)
        }
    /**
     * Starts expanded, so the first assignment of currentStep skips the collapsed summary until
     * the user taps the expand image.
     */
    var layoutExpanded: Boolean = true
        set(value) {
            field = value

            onLayoutExpandedChanged()
        }

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.oder_stepper, this)

        findViewById<OrderStep>(R.id.orderStepFirst).first = true

        findViewById<ImageView>(R.id.imageExpand).setOnClickListener {
            layoutExpanded = !layoutExpanded

            resolveLayoutExpandable()
        }
    }

    /**
     * Only swaps the fifth row's wording between delivery and pickup; that row is still completed
     * by the AVAILABLE and DELIVERING statuses.
     */
    var delivery: Boolean = true
        set(value) {
            field = value

            findViewById<OrderStep>(R.id.orderStepFifth).title =
                context.getString(if (value) R.string.order_delivery else R.string.pickup_available)
            findViewById<OrderStep>(R.id.orderStepFifth).subtitle =
                context.getString(if (value) R.string.order_delivery_subtitle else R.string.pickup_available_subtitle)
        }

    /**
     * When expanded, resolveStepFirstExpanded restores the header and the arrow turns to 90
     * degrees. When collapsed, the arrow turns to 270 and the header shows the OrderStatusUC
     * lookup for the current status, falling back to the delivery label and then the expected
     * date.
     */
    private fun resolveLayoutExpandable() {
        if (layoutExpanded) {
            resolveStepFirstExpanded()

            findViewById<ImageView>(R.id.imageExpand).setRotation(90f)
        } else {
            findViewById<ImageView>(R.id.imageExpand).setRotation(270f)

            val orderStatus = currentStep?.status?.let { OrderStatusUC.getOrderStatus(context, it) }

            findViewById<OrderStep>(R.id.orderStepFirst).title =
                orderStatus?.first ?: context.getString(R.string.label_delivery_at)
            findViewById<OrderStep>(R.id.orderStepFirst).subtitle =
                orderStatus?.second ?: expectedDeliveryDate?.getFormattedDeliveryDate(context) ?: ""
            // Completed only when the lookup produced a non-empty title. With no currentStep the
            // lookup chain yields null, isNullOrEmpty is true and the header stays incomplete.
            findViewById<OrderStep>(R.id.orderStepFirst).completed = !orderStatus?.first.isNullOrEmpty()
        }

        findViewById<LinearLayout>(R.id.layoutExpandable).setVisibility(if (!layoutExpanded) GONE else VISIBLE)
    }

    private fun resolveSteps(orderStatus: OrderStatus?) {
        // Example: DELIVERED runs onOrderDelivered, which reaches onOrderReceived through the
        // shipped, confirmed and payment-success handlers, so rows two to six and the header all
        // end up completed. A null or unknown status only refreshes the header.
        when (orderStatus?.status) {
            "WAITING_CONFIRMATION" -> onPaymentSuccess()

            "CONFIRMED" -> onOrderConfirmed()
            "AVAILABLE" -> onOrderShipped()
            "DELIVERING" -> onOrderShipped()
            "RECEIVED" -> onOrderReceived()
            "DELIVERED" -> onOrderDelivered()
            "FAILED" -> onOrderCanceled()
            "CANCELLED" -> onOrderCanceled(false)

            else -> resolveStepFirstExpanded()
        }
    }

    /**
     * Base of the completion chain and the one place the chain refreshes the header, so each
     * handler redraws the header exactly once.
     */
    private fun onOrderReceived() {
        findViewById<OrderStep>(R.id.orderStepSecond).completed = true

        resolveStepFirstExpanded()
    }

    private fun onPaymentSuccess() {
        onOrderReceived()
        findViewById<OrderStep>(R.id.orderStepThird).completed = true
    }

    private fun onOrderConfirmed() {
        onPaymentSuccess()
        findViewById<OrderStep>(R.id.orderStepFourth).completed = true
    }

    private fun onOrderShipped() {
        onOrderConfirmed()
        findViewById<OrderStep>(R.id.orderStepFifth).completed = true
    }

    private fun onOrderDelivered() {
        onOrderShipped()

        findViewById<OrderStep>(R.id.orderStepSixth).completed = true
        findViewById<OrderStep>(R.id.orderStepFirst).completed = true
    }

    /**
     * FAILED uses the default true and gets the payment-failed wording, while CANCELLED passes
     * false and gets the cancellation wording. Both complete row two, mark the header and row
     * three as failed, and hide rows four to six; no code in this class makes those rows visible
     * again.
     */
    private fun onOrderCanceled(failed: Boolean = true) {
        onOrderReceived()

        findViewById<OrderStep>(R.id.orderStepFirst).failed = true

        findViewById<OrderStep>(R.id.orderStepThird)
            .title = context.getString(if (failed) R.string.payment_failed
            else R.string.label_order_canceled)
        findViewById<OrderStep>(R.id.orderStepThird)
            .subtitle = context.getString(if (failed) R.string.payment_failed_subtitle
            else R.string.label_order_canceled_subtitle)
        findViewById<OrderStep>(R.id.orderStepThird).failed = true

        findViewById<OrderStep>(R.id.orderStepFourth).setVisibility(GONE)
        findViewById<OrderStep>(R.id.orderStepFifth).setVisibility(GONE)
        findViewById<OrderStep>(R.id.orderStepSixth).setVisibility(GONE)
    }

    // Final states show the status and its update date; others show the expected delivery date
    private fun resolveStepFirstExpanded() {
        if (currentStep?.status == "DELIVERED" ||
                currentStep?.status == "FAILED" ||
                currentStep?.status == "CANCELLED") {
            findViewById<OrderStep>(R.id.orderStepFirst).completed = true

            findViewById<OrderStep>(R.id.orderStepFirst).title = currentStep?.status?.let {
                // A status that OrderStatusUC does not map gives an empty title rather than the
                // delivery label.
                OrderStatusUC.getOrderStatus(context, it)?.first } ?: ""
            findViewById<OrderStep>(R.id.orderStepFirst).subtitle = currentStep?.updatedAt
                ?.getFormattedDeliveryDate(context) ?: ""
        } else {
            // Cleared here, so a header completed by a final status does not stay completed when a
            // non-final status is assigned.
            findViewById<OrderStep>(R.id.orderStepFirst).completed = false

            findViewById<OrderStep>(R.id.orderStepFirst).title = context.getString(R.string.label_delivery_at)
            findViewById<OrderStep>(R.id.orderStepFirst).subtitle = expectedDeliveryDate?.getFormattedDeliveryDate(context)
                ?: ""
        }
    }

}

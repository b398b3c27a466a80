/*
 * Shows a delivered order and lets the user rate the store and the app with one to five stars,
 * mark the delivery as fine or not, and leave optional messages. onCreate sends every star tap,
 * radio choice and text edit to a setter on RateOrderViewModel, and no listener changes the stars,
 * radios or message boxes itself. Two observers then draw the screen from the view model's state:
 * one fills the order header, the other repaints the rating controls. Sending calls rateOrder with
 * a lambda that returns the app score as APP_SCORE with RESULT_OK and closes the screen.
 */
package com.ixvavio.farmaciasapp.order.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.RadioButton
import com.ixvavio.farmaciasapp.core.ui.TextArea
import com.ixvavio.farmaciasapp.core.ui.addAfterTextChanged
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.order.R
import com.ixvavio.farmaciasapp.order.viewModel.Rate
import com.ixvavio.farmaciasapp.order.viewModel.RateOrderViewModel
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class RateOrderActivity : AppCompatActivity() {

    /**
     * Assigned in setupViewModel, so any use before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rateOrderViewModel: RateOrderViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_rate_order)

        // Must run before getOrder below, because the view model field is lateinit, and observing
        // first means the loaded order reaches orderObserver.
        setupViewModel()

        // The screen has to be started with extras; without them the !! throws. A bundle with no
        // ORDER_ID key makes getLong return 0.
        rateOrderViewModel.getOrder(intent.extras!!.getLong("ORDER_ID"))

        // Passing 0 removes the background drawable of each of the three message areas.
        findViewById<TextArea>(R.id.editOrderRateStoreMessage).setBackgroundResource(0)
        findViewById<TextArea>(R.id.editOrderRateAppMessage).setBackgroundResource(0)
        findViewById<TextArea>(R.id.editOrderRateDeliveryMessage).setBackgroundResource(0)

        // Stars 1 and 2 only set the score and keep any typed store message, because rateObserver
        // shows the store message box just for scores 1 and 2.
        findViewById<ImageView>(R.id.img_order_rate_star_store_1)
            .setOnClickListener { rateOrderViewModel.setStore(1) }

        findViewById<ImageView>(R.id.img_order_rate_star_store_2)
            .setOnClickListener { rateOrderViewModel.setStore(2) }

        // Scores 3 to 5 hide the store message box, so the stored message is also cleared.
        // Otherwise a hidden message would stay in the rating.
        findViewById<ImageView>(R.id.img_order_rate_star_store_3)
            .setOnClickListener {
                rateOrderViewModel.setStore(3)
                rateOrderViewModel.setStoreMessage("")
            }

        findViewById<ImageView>(R.id.img_order_rate_star_store_4)
            .setOnClickListener {
                rateOrderViewModel.setStore(4)
                rateOrderViewModel.setStoreMessage("")
            }

        findViewById<ImageView>(R.id.img_order_rate_star_store_5)
            .setOnClickListener {
                rateOrderViewModel.setStore(5)
                rateOrderViewModel.setStoreMessage("")
            }

        // Choosing the positive delivery option hides the delivery message box in rateObserver, so
        // its message is cleared as well. The negative option keeps the message, because its box
        // is shown.
        findViewById<RadioButton>(R.id.radioRateOrderDeliveryOk).onSelectListener = {
            rateOrderViewModel.setDelivery(true)
            rateOrderViewModel.setDeliveryMessage("")
        }

        findViewById<RadioButton>(R.id.radioRateOrderDeliveryNOk).onSelectListener = {
            rateOrderViewModel.setDelivery(false)
        }

        // The app stars follow the same rule as the store stars: 1 and 2 keep the app message, 3
        // to 5 clear it.
        findViewById<ImageView>(R.id.img_order_rate_star_app_1)
            .setOnClickListener { rateOrderViewModel.setApp(1) }

        findViewById<ImageView>(R.id.img_order_rate_star_app_2)
            .setOnClickListener { rateOrderViewModel.setApp(2) }

        findViewById<ImageView>(R.id.img_order_rate_star_app_3)
            .setOnClickListener {
                rateOrderViewModel.setApp(3)
                rateOrderViewModel.setAppMessage("")
            }

        findViewById<ImageView>(R.id.img_order_rate_star_app_4)
            .setOnClickListener {
                rateOrderViewModel.setApp(4)
                rateOrderViewModel.setAppMessage("")
            }

        findViewById<ImageView>(R.id.img_order_rate_star_app_5)
            .setOnClickListener {
                rateOrderViewModel.setApp(5)
                rateOrderViewModel.setAppMessage("")
            }

        // Reads the pharmacy id from the loaded order, so this tap needs getOrder to have
        // delivered an order first.
        findViewById<TextView>(R.id.labelRateOrderPharmacyName).setOnClickListener {
            startActivity(
                Actions.openPharmacy(
                    this,
                    rateOrderViewModel.state.order.value!!.pharmacy.id,
                    -1L
                )
            )
        }

        // Each edit pushes the full current text of its area into the matching message field of
        // the view model's rate state.
        findViewById<TextArea>(R.id.editOrderRateStoreMessage).addAfterTextChanged {
            rateOrderViewModel.setStoreMessage(it)
        }
        findViewById<TextArea>(R.id.editOrderRateDeliveryMessage).addAfterTextChanged {
            rateOrderViewModel.setDeliveryMessage(it)
        }
        findViewById<TextArea>(R.id.editOrderRateAppMessage).addAfterTextChanged {
            rateOrderViewModel.setAppMessage(it)
        }

        findViewById<PrimaryButton>(R.id.buttonSendOrderRate).setOnClickListener {
            // When the view model invokes this lambda, the result carries the app score read from
            // the rate state at that moment, for example 4 after the fourth app star was tapped.
            rateOrderViewModel.rateOrder({
                val output = Bundle()
                output.putInt(
                    "APP_SCORE",
                    rateOrderViewModel.state.rate.value!!.app
                )

                val intent = Intent()
                intent.putExtras(output)
                // The result has to be set before finish so the calling screen receives RESULT_OK
                // together with the APP_SCORE extra.
                setResult(RESULT_OK, intent)

                finish()
            })
        }
    }

    private fun setupViewModel() {
        // ViewModelProviders returns the same RateOrderViewModel instance for this activity across
        // configuration changes, so a rating in progress survives a rotation.
        rateOrderViewModel = ViewModelProviders.of(this).get(RateOrderViewModel::class.java)

        // Every observer uses the activity as lifecycle owner, so updates arrive only while the
        // activity is active and stop when it is destroyed.
        rateOrderViewModel.state.loading.observe(this, loadingObserver(R.id.loading_view))
        rateOrderViewModel.state.exception.observe(this, errorObserver(this))

        rateOrderViewModel.state.order.observe(this, orderObserver())
        rateOrderViewModel.state.rate.observe(this, rateObserver())
    }

    /**
     * Fills the header from a loaded order. An empty item list skips the image and leaves the
     * product name empty.
     */
    private fun orderObserver() =
        Observer<Order?> { it ?: return@Observer
            // The subtitle shows the pharmacy name of the loaded order under a fixed title.
            setupActionBar(
                titleString = "AVALIAR PEDIDO",
                subtitleString = it.pharmacy.name
            )

            // A first item without an image leaves the image view as it was.
            if (it.items.isNotEmpty() && it.items[0].image != null) {
                Picasso.get()
                    .load(it.items[0].image!!.mediumSize)
                    .into(findViewById<ImageView>(R.id.imageRateOrderFirstItem))
            }

            // With three items the first one is shown and the badge reads "+ 2". With one item the
            // badge is hidden.
            if (it.items.size > 1) {
                findViewById<RelativeLayout>(R.id.layoutRateOrderMoreItems).visibility =
                    View.VISIBLE
                findViewById<Label>(R.id.labelRateOrderMoreItems).text =
                    "+ ${it.items.size - 1}"
            } else {
                findViewById<RelativeLayout>(R.id.layoutRateOrderMoreItems).visibility =
                    View.GONE
            }

            findViewById<Label>(R.id.labelRateOrderProductName).text = it.items.firstOrNull()?.name

            // Only the exact type "PICKUP" selects the pickup wording. Every other value,
            // including unknown ones, gets the delivered wording.
            if (it.shipping.type == "PICKUP") {
                findViewById<Label>(R.id.labelRateOrderDeliveryIn).text = "Pedido retirado em:"
            } else {
                findViewById<Label>(R.id.labelRateOrderDeliveryIn).text = "Pedido entregue em:"
            }
            // With no delivery time the date label keeps whatever text the layout gave it.
            if (it.shipping.deliveredAt != null) {
                findViewById<Label>(R.id.labelRateOrderDeliveryDate).text =
                    formatDateToUtc(it.shipping.deliveredAt!!)
            }

            // String.format uses the default locale, so a total of 12.5 shows as 12.50 or 12,50
            // depending on the device.
            findViewById<Label>(R.id.labelRateOrderTotal).text = "Total deste pedido: R$ %.2f".format(it.total)

            findViewById<TextView>(R.id.labelRateOrderPharmacyName).text = it.pharmacy.name
            findViewById<Label>(R.id.labelRateOrderPharmacyMessageDesc).text =
                "Fique a vontade para contar mais sobre sua experiência com ${it.pharmacy.name}."
        }

    /**
     * The date is first written in UTC and read back as UTC, so the final format shows the same
     * instant in the device's default zone. With the device at UTC−3, an instant of 15:00 UTC is
     * written as 15:00, read back as 15:00 UTC and shown as 12:00.
     */
    private fun formatDateToUtc(date: Date): String {
        // The first formatter writes the UTC wall-clock time of the instant as text.
        val strDate = SimpleDateFormat("dd/MM/yyyy 'às' HH:mm")
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

        val sdf = SimpleDateFormat("dd/MM/yyyy 'às' HH:mm")
        // apply changes sdf itself and returns it, so sdf and sdfUtc are the same formatter, both
        // set to UTC.
        val sdfUtc = sdf.apply { timeZone = TimeZone.getTimeZone("UTC") }
        val newDate = sdfUtc.parse(strDate)
        // No zone is set on this formatter, so it uses the device's default zone.
        val sdf2 = SimpleDateFormat("dd/MM/yyyy 'às' HH:mm")
        val formattedDate = sdf2.format(newDate)

        return formattedDate
    }

    /**
     * Redraws all rating controls from one Rate value, so every control matches the state after
     * each change, whichever control caused it.
     */
    private fun rateObserver() =
        Observer<Rate?> { it ?: return@Observer
            // Star n is filled when the score is at least n. A store score of 3 fills stars 1 to 3
            // and empties 4 and 5, and a score of 0 empties all five.
            if (it.store > 0) {
                findViewById<ImageView>(R.id.img_order_rate_star_store_1)
                    .setImageResource(R.drawable.ic_star_green_filled)
            } else {
                findViewById<ImageView>(R.id.img_order_rate_star_store_1)
                    .setImageResource(R.drawable.ic_star_green_empty)
            }

            if (it.store > 1) {
                findViewById<ImageView>(R.id.img_order_rate_star_store_2)
                    .setImageResource(R.drawable.ic_star_green_filled)
            } else {
                findViewById<ImageView>(R.id.img_order_rate_star_store_2)
                    .setImageResource(R.drawable.ic_star_green_empty)
            }

            if (it.store > 2) {
                findViewById<ImageView>(R.id.img_order_rate_star_store_3)
                    .setImageResource(R.drawable.ic_star_green_filled)
            } else {
                findViewById<ImageView>(R.id.img_order_rate_star_store_3)
                    .setImageResource(R.drawable.ic_star_green_empty)
            }

            if (it.store > 3) {
                findViewById<ImageView>(R.id.img_order_rate_star_store_4)
                    .setImageResource(R.drawable.ic_star_green_filled)
            } else {
                findViewById<ImageView>(R.id.img_order_rate_star_store_4)
                    .setImageResource(R.drawable.ic_star_green_empty)
            }

            if (it.store > 4) {
                findViewById<ImageView>(R.id.img_order_rate_star_store_5)
                    .setImageResource(R.drawable.ic_star_green_filled)
            } else {
                findViewById<ImageView>(R.id.img_order_rate_star_store_5)
                    .setImageResource(R.drawable.ic_star_green_empty)
            }

            // The store message box appears only for the low scores 1 and 2. With a score of 3, or
            // with no score yet (0), it is hidden.
            if (it.store in 1..2) {
                findViewById<LinearLayout>(R.id.containerRateOrderStoreMessage).visibility =
                    View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.containerRateOrderStoreMessage).visibility =
                    View.GONE
            }


            // Delivery is tri-state. Null means nothing chosen yet, so both radios are cleared and
            // the message box is hidden.
            if (it.delivery == null) {
                findViewById<RadioButton>(R.id.radioRateOrderDeliveryOk).radioSelected = false
                findViewById<RadioButton>(R.id.radioRateOrderDeliveryNOk).radioSelected = false
                findViewById<LinearLayout>(R.id.containerRateOrderDeliveryMessage).visibility =
                    View.GONE
            } else {
                // True selects the positive radio and hides the message box. False selects the
                // negative radio and shows the box so the user can explain.
                if (it.delivery == true) {
                    findViewById<RadioButton>(R.id.radioRateOrderDeliveryOk).radioSelected = true
                    findViewById<RadioButton>(R.id.radioRateOrderDeliveryNOk)
                        .radioSelected = false
                    findViewById<LinearLayout>(R.id.containerRateOrderDeliveryMessage).visibility =
                        View.GONE
                } else {
                    findViewById<RadioButton>(R.id.radioRateOrderDeliveryOk)
                        .radioSelected = false
                    findViewById<RadioButton>(R.id.radioRateOrderDeliveryNOk).radioSelected = true
                    findViewById<LinearLayout>(R.id.containerRateOrderDeliveryMessage).visibility =
                        View.VISIBLE
                }
            }

            // The app stars use the same threshold rule as the store stars, with app in place of
            // store.
            if (it.app > 0) {
                findViewById<ImageView>(R.id.img_order_rate_star_app_1)
                    .setImageResource(R.drawable.ic_star_green_filled)
            } else {
                findViewById<ImageView>(R.id.img_order_rate_star_app_1)
                    .setImageResource(R.drawable.ic_star_green_empty)
            }

            if (it.app > 1) {
                findViewById<ImageView>(R.id.img_order_rate_star_app_2)
                    .setImageResource(R.drawable.ic_star_green_filled)
            } else {
                findViewById<ImageView>(R.id.img_order_rate_star_app_2)
                    .setImageResource(R.drawable.ic_star_green_empty)
            }

            if (it.app > 2) {
                findViewById<ImageView>(R.id.img_order_rate_star_app_3)
                    .setImageResource(R.drawable.ic_star_green_filled)
            } else {
                findViewById<ImageView>(R.id.img_order_rate_star_app_3)
                    .setImageResource(R.drawable.ic_star_green_empty)
            }

            if (it.app > 3) {
                findViewById<ImageView>(R.id.img_order_rate_star_app_4)
                    .setImageResource(R.drawable.ic_star_green_filled)
            } else {
                findViewById<ImageView>(R.id.img_order_rate_star_app_4)
                    .setImageResource(R.drawable.ic_star_green_empty)
            }

            if (it.app > 4) {
                findViewById<ImageView>(R.id.img_order_rate_star_app_5)
                    .setImageResource(R.drawable.ic_star_green_filled)
            } else {
                findViewById<ImageView>(R.id.img_order_rate_star_app_5)
                    .setImageResource(R.drawable.ic_star_green_empty)
            }

            // As with the store, the app message box is visible only for app scores 1 and 2.
            if (it.app in 1..2) {
                findViewById<LinearLayout>(R.id.containerRateOrderAppMessage).visibility =
                    View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.containerRateOrderAppMessage).visibility =
                    View.GONE
            }

            // Sending is allowed once any one of the three parts is answered. Store 0, delivery
            // null and app 4 enables the button. Store 0, delivery null and app 0 disables it.
            findViewById<PrimaryButton>(R.id.buttonSendOrderRate).isEnabled =
                it.store > 0 || it.delivery != null || it.app > 0

            // The stored messages are written back into the text areas on every rate change. This
            // keeps the text areas in step with the messages cleared by the star and radio
            // listeners above.
            findViewById<TextArea>(R.id.editOrderRateStoreMessage).setText(it.storeMessage, false)
            findViewById<TextArea>(R.id.editOrderRateDeliveryMessage).setText(it.deliveryMessage, false)
            findViewById<TextArea>(R.id.editOrderRateAppMessage).setText(it.appMessage, false)
        }
}

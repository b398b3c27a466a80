/*
 * Shows a bottom sheet with the details of a Store passed in its arguments under "STORE": name,
 * image, registration fields, a joined address, weekly opening hours rendered as HTML in a
 * WebView, and payment card icons. The sheet should be built through newInstance so the lazy
 * pharmacy property finds its argument, and every view is filled once from onViewCreated via
 * setupView. The map button sends the coordinates, name and address as a fragment result under
 * LISTENER and then dismisses. The arrow toggles the hours WebView, and isWebViewVisible holds its
 * current state. Today's hours are found by matching the current weekday to the WeekDays ids, and
 * a store outside those hours is drawn as closed, with a grey card and a greyscale image.
 */
package com.ixvavio.farmaciasapp.pharmacy.dialog

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.ixvavio.farmaciasapp.core.dialog.BaseBottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.ui.getHour
import com.ixvavio.farmaciasapp.core.ui.setBackgroundTint
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.core.useCase.CardProvider
import com.ixvavio.farmaciasapp.core.utils.formatHourToUtc
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.pharmacy.R
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.fragment_dialog_pharmacy_details.*
import java.util.Calendar

class PharmacyDetailsBottomSheet : BaseBottomSheetDialogFragment() {

    override fun getTheme(): Int = com.ixvavio.farmaciasapp.core.R.style.BottomSheetTheme

    companion object {
        /**
         * Result key for the map button's bundle; a listener must register under this same key.
         */
        const val LISTENER = "PharmacyDetailsBottomSheet_Listener"

        fun newInstance(pharmacy: Store): PharmacyDetailsBottomSheet {
            return PharmacyDetailsBottomSheet()
                .apply {
                    // The "STORE" key must match the one the lazy pharmacy property reads, and
                    // bundleOf rejects value types a Bundle cannot hold.
                    arguments = bundleOf(Pair("STORE", pharmacy))
                }
        }
    }

    override fun onCreateBaseView(savedInstanceState: Bundle?): Int = R.layout.fragment_dialog_pharmacy_details

    /**
     * Read on first access; it is null when the argument is missing or not a Store, and each text
     * field below then falls back to empty text.
     */
    private val pharmacy: Store? by lazy { arguments?.get("STORE") as? Store }
    /**
     * Starts true, so the first arrow tap hides the hours list.
     */
    private var isWebViewVisible = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    /**
     * Keeps the flag and the views in step, so toggling must go through here rather than calling
     * webViewVisibility directly.
     */
    private fun setWebViewVisible(value: Boolean) {
        isWebViewVisible = value
        webViewVisibility(value)
    }

    private fun setupView() {

        pharmacy_name.text = pharmacy?.name
        Picasso.get().apply {
            load(
                this@PharmacyDetailsBottomSheet
                    .context
                    ?.getString(R.string.image_url_pharmacy_small,pharmacy?.id.toString())
            ).resize(300,300)
                .into(imagePharmacy)
        }
        pharmacy_cnpj_body.text = pharmacy?.cnpj.orEmpty()
        pharmacy_responsable_body.text = pharmacy?.pharmaceutical?.name.orEmpty()
        pharmacy_crf_body.text = pharmacy?.pharmaceutical?.crf.orEmpty()
        pharmacy_afe_body.text = pharmacy?.pharmaceutical?.afe.orEmpty()

        // Missing parts become empty but their separators stay, e.g. only "Rua A" and "10" gives
        // "Rua A, 10 -  -  - "; the same string is sent with the map result.
        val addressWarehouse = (pharmacy?.address?.address?:"") + ", " + (pharmacy?.address?.number?:"") + " - " + (pharmacy?.address?.neighborhood?:"") + " - " + (pharmacy?.address?.cityName?:"") + " - " + (pharmacy?.address?.code?:"")

        pharmacy_address.text = addressWarehouse

        // Each opening-hours entry becomes one div holding the day name matched by id (empty if no
        // WeekDays id matches) and the formatted opening and closing times; rows are joined with
        // no separator, so an empty list gives an empty body.
        val hours = pharmacy?.openingHours.orEmpty().joinToString(separator = "") { weekday ->
            val style = "<span style=\"float:right;\">"
            val dayName = WeekDays.values().find { it.id == weekday.weekday }?.dayName
            "<div style=\"margin-left: 10px; margin-right: 10px;\">${dayName.orEmpty()} ${style}${weekday.openingTime.formatHourToUtc()}-${weekday.closingTime.formatHourToUtc()}<span></div>"
        }

        // Wraps the rows in one styled container and loads the result as inline HTML with no base
        // URL.
        hours_list.loadDataWithBaseURL(
            null,
            "<html>\n<head></head>\n<body><div style=\"text-align: justify;background-color: #F5F5F5;padding-top: 16px;padding-bottom: 16px;border-radius: 0px 0px 8px 8px\">$hours</div></body>\n</html>",
            "text/html",
            "utf-8",
            null
        )

        // Hands the location back to whichever fragment listens on LISTENER, then closes the
        // sheet.
        see_on_map.setOnClickListener {

            this.setFragmentResult(
                LISTENER,
                bundleOf(
                    Pair("LAT", pharmacy?.address?.lat.orZero()),
                    Pair("LNG", pharmacy?.address?.lng.orZero()),
                    Pair("PHARMACY_NAME", pharmacy?.name),
                    Pair("ADDRESS_WAREHOUSE", addressWarehouse)
                )
            )
            dismiss()
        }

        arrow_toggle.setOnClickListener {
            setWebViewVisible(!isWebViewVisible)
        }

        // Each method string maps to the first CardProvider whose provider text it contains; the
        // set drops repeated providers and keeps at most one null for unmatched methods, and
        // mapNotNull removes that null and any provider without an asset.
        offline_payment_methods_list.adapter = CardListAdapter().apply {
            setItems(
                mutableSetOf<CardProvider?>().apply {
                    pharmacy?.paymentMethods?.paymentDeliveryMethods?.forEach { method ->
                        add(CardProvider.values().find { cardProvider -> method.contains(cardProvider.provider) })
                    }
                }.mapNotNull { it?.asset }
            )
        }

        // Visibility follows the raw method list, not how many icons matched.
        offline_payment_methods_list.isVisible = pharmacy?.paymentMethods?.paymentDeliveryMethods.isNullOrEmpty().not()

        offline_payment_methods.isVisible = pharmacy?.paymentMethods?.paymentDeliveryMethods.isNullOrEmpty().not()

        // Built the same way as the delivery list, from the online methods.
        online_payment_methods_list.adapter = CardListAdapter().apply {
            setItems(
                mutableSetOf<CardProvider?>().apply {
                    pharmacy?.paymentMethods?.paymentOnlineMethods?.forEach { method ->
                        add(CardProvider.values().find { cardProvider -> method.contains(cardProvider.provider) })
                    }
                }.mapNotNull { it?.asset }
            )
        }

        online_payment_methods_list.isVisible = pharmacy?.paymentMethods?.paymentOnlineMethods.isNullOrEmpty().not()

        online_payment_methods.isVisible = pharmacy?.paymentMethods?.paymentOnlineMethods.isNullOrEmpty().not()

        // Worked example: Sunday gives (1 + 5) % 7 + 1 = 7 and Monday gives (2 + 5) % 7 + 1 = 1.
        val calendar = Calendar.getInstance()
        // Calendar counts Sunday as 1; WeekDays ids, which the hours list above uses, run from
        // Monday as 1 to Sunday as 7
        val currentDay = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)

        val opening = pharmacy?.openingHours?.find { it.weekday == currentDay }

        // The closed label is shown when no entry carries today's id.
        hours_title.text = if (opening != null) "${opening.openingTime.formatHourToUtc()} às ${opening.closingTime.formatHourToUtc()}" else getString(R.string.label_pharmacy_closed)

        // Compares whole hours, inclusive at both ends: with opening hour 8 and closing hour 18, a
        // current hour of 8 or 18 counts as open.
        if (opening != null
            && opening.closingTime.getHour() >= currentHour
            && opening.openingTime.getHour() <= currentHour
        ) {
            pharmacy_opened.text = getString(R.string.label_pharmacy_opened)
            pharmacy_opened.setBackgroundTint(R.color.green_success)
        } else {
            pharmacy_opened.text = getString(R.string.label_pharmacy_closed)
            pharmacy_opened.setBackgroundTint(R.color.red_alert)

            // A closed store also gets a grey card, and a zero-saturation colour matrix turns its
            // image greyscale.
            pharmacy_card.setBackgroundTint(R.color.light_gray)
            ColorMatrix().apply { setSaturation(0F) }
                .run { ColorMatrixColorFilter(this) }.let { imagePharmacy.colorFilter = it  }
        }
    }

    /**
     * Updates only the views; setWebViewVisible is what also records the flag.
     */
    private fun webViewVisibility(isVisible: Boolean) {
        hours_list.isVisible = isVisible
        if (isVisible) {
            arrow_toggle.setImageResource(R.drawable.ic_arrow_up)
        } else {
            arrow_toggle.setImageResource(R.drawable.ic_arrow_down)
        }
    }
}

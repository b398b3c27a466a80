/*
 * Shows a bottom-sheet alert whose text, image and buttons come from the arguments Bundle built by
 * newInstance. Each lazy property reads its value back from that Bundle on first access.
 * onViewCreated then fills the inflated layout from those values, revealing the pharmacy,
 * store-warning and button views only when their value is non-null. Callers assign
 * buttonListenerUp and buttonListenerDown after creating the sheet, and each button runs its
 * listener and then dismisses the sheet.
 */
package com.ixvavio.farmaciasapp.core.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.toSpanned

class AlertBottomSheet : BaseBottomSheetDialogFragment() {

    /**
     * Values travel through arguments rather than constructor fields, so they survive the system
     * recreating the fragment. A missing key or a value of the wrong type reads as null.
     */
    private val title: String? by lazy { arguments?.get(ARG_TITLE) as? String? }
    private val pharmaciesName: String? by lazy { arguments?.get(ARG_PHARMACIES_NAME) as? String? }
    private val descriptionWarningStore: String? by lazy {
        arguments?.get(
            ARG_DESCRIPTION_WARNING_STORE
        ) as? String?
    }
    private val imageResource: Int? by lazy { arguments?.get(ARG_IMAGE_RESOURCE) as? Int? }
    private val descriptionWarning: String? by lazy { arguments?.get(ARG_DESCRIPTION_WARNING) as? String? }
    private val buttonUp: String? by lazy { arguments?.get(ARG_BUTTON_UP) as? String? }
    private val buttonDown: String? by lazy { arguments?.get(ARG_BUTTON_DOWN) as? String? }

    /**
     * These listeners are plain fields that are not saved in the Bundle. After the fragment is
     * recreated, they fall back to these no-op defaults until they are assigned again.
     */
    var buttonListenerUp: () -> Unit = {}
    var buttonListenerDown: () -> Unit = {}

    override fun getTheme(): Int = R.style.BottomSheetTheme

    companion object {
        private const val ARG_TITLE = "TITLE"
        private const val ARG_DESCRIPTION_WARNING = "DESCRIPTION_WARNING"
        private const val ARG_IMAGE_RESOURCE = "IMAGE_RESOURCE"
        private const val ARG_BUTTON_UP = "BUTTON_UP"
        private const val ARG_BUTTON_DOWN = "BUTTON_DOWN"
        private const val ARG_PHARMACIES_NAME = "PHARMACIES_NAME"
        private const val ARG_DESCRIPTION_WARNING_STORE = "DESCRIPTION_WARNING_STORE"

        fun newInstance(
            title: String? = null,
            pharmaciesName: String? = null,
            descriptionWarningStore: String? = null,
            imageResource: Int? = null,
            descriptionWarning: String? = null,
            buttonUp: String? = null,
            buttonDown: String? = null,
        ) = AlertBottomSheet().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_PHARMACIES_NAME, pharmaciesName)
                putString(ARG_DESCRIPTION_WARNING_STORE, descriptionWarningStore)
                // putInt needs a non-null Int, so a null image is left out of the Bundle and
                // imageResource reads back as null. The strings, by contrast, are put even when
                // null.
                imageResource?.let { putInt(ARG_IMAGE_RESOURCE, it) }
                putString(ARG_DESCRIPTION_WARNING, descriptionWarning)
                putString(ARG_BUTTON_UP, buttonUp)
                putString(ARG_BUTTON_DOWN, buttonDown)
            }
        }
    }

    override fun onCreateBaseView(savedInstanceState: Bundle?): Int = R.layout.fragment_dialog_alert
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setupButtonLabel()
        setupButtonsClick()
        setupButtonPrimary()
        setupViewAlteredDelivery()
    }

    private fun setupView() {
        requireView().findViewById<Label>(R.id.titleLabel).text = title
        requireView().findViewById<Label>(R.id.descriptionWarningLabel).apply {
            // A null description leaves the label text null. Otherwise the string is converted
            // with toSpanned before it is displayed.
            text = descriptionWarning?.let {
                it.toSpanned()
            }
        }

        imageResource?.let {
            requireView().findViewById<ImageView>(R.id.imageViewInformation)
                .setImageResource(it)
        }
    }

    private fun setupViewAlteredDelivery() {
        // When a value is null, its view keeps the visibility set in the layout. Only non-null
        // values make a view visible.
        if (pharmaciesName != null) {
            requireView().findViewById<Label>(R.id.pharmacyLabel).apply {
                visibility = View.VISIBLE
                text = pharmaciesName
            }
        }

        if (descriptionWarningStore != null) {
            requireView().findViewById<Label>(R.id.descriptionWarningStoreLabel).apply {
                visibility = View.VISIBLE
                text = descriptionWarningStore
            }
        }
    }

    private fun setupButtonPrimary() {
        if (buttonUp != null) {
            requireView().findViewById<PrimaryButton>(R.id.buttonPrimary).apply {
                visibility = View.VISIBLE
                text = buttonUp
            }
        }
    }

    private fun setupButtonLabel() {
        if (buttonDown != null) {
            requireView().findViewById<Label>(R.id.buttonSecondary).apply {
                visibility = View.VISIBLE
                text = buttonDown
            }
        }
    }

    /**
     * Each listener property is read when the click happens, not captured here. Assigning
     * buttonListenerUp or buttonListenerDown after the view is created therefore still takes
     * effect.
     */
    private fun setupButtonsClick() {
        requireView().findViewById<PrimaryButton>(R.id.buttonPrimary).setOnClickListener {
            buttonListenerUp()
            // The sheet closes after the callback runs, whichever button was tapped.
            dismiss()
        }

        requireView().findViewById<Label>(R.id.buttonSecondary).setOnClickListener {
            buttonListenerDown()
            dismiss()
        }
    }
}

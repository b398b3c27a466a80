/*
 * Shows a bottom sheet with a title, an optional body and icon, and a cancel and a confirm button,
 * all configured through the arguments bundle that newInstance builds. Each setting is read lazily
 * from that bundle the first time onViewCreated uses it, and only settings that are present change
 * the view. A tap on either button publishes a fragment result under LISTENER and then dismisses
 * the sheet. The confirm tap carries the ARGS value and the cancel tap carries the ARGS_CANCEL
 * value, so a receiver tells the two apart by which key the result holds.
 */
package com.ixvavio.farmaciasapp.core.dialog

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.core.os.bundleOf
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.DefaultButton
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult

class RedInfoDialog : BaseBottomSheetDialogFragment() {

    /**
     * Picks fixed sp sizes for the title and body; when it is null, the sizes from the layout
     * stay.
     */
    enum class TextSize {
        MEDIUM,
        LARGE
    }

    /**
     * Each lazy property returns null when arguments is null, when the key is absent, or when the
     * stored value has another type.
     */
    private val title: String? by lazy {
        arguments?.get("TITLE") as? String
    }

    private val body: String? by lazy {
        arguments?.get("BODY") as? String
    }

    private val cancelText: String? by lazy {
        arguments?.get("CANCEL_TEXT") as? String
    }

    private val confirmText: String? by lazy {
        arguments?.get("CONFIRM_TEXT") as? String
    }

    private val iconResource: Int? by lazy {
        arguments?.get("ICON_RESOURCE") as? Int
    }

    private val args: String? by lazy {
        arguments?.get("ARGS") as? String
    }

    private val argsCancel: String? by lazy {
        arguments?.get("ARGS_CANCEL") as? String
    }

    private val textSize: TextSize? by lazy {
        arguments?.get("TEXT_SIZE") as? TextSize
    }

    /**
     * This value goes to setBackgroundResource, so it is taken as a resource id, while the text
     * colour values go to setTextColor, which takes an ARGB colour int.
     */
    private val buttonConfirmColor by lazy {
        arguments?.get("COLOR_BT_CONFIRM") as? Int
    }

    private val buttonConfirmTextColor by lazy {
        arguments?.get("COLOR_TEXT_BT_CONFIRM") as? Int
    }

    private val buttonCancelColor by lazy {
        arguments?.get("COLOR_BT_CANCEL") as? Int
    }

    private val buttonCancelTextColor by lazy {
        arguments?.get("COLOR_TEXT_BT_CANCEL") as? Int
    }

    companion object {

        const val LISTENER = "RedInfoDialog_Listener"

        /**
         * Title and both button texts are required, and every other setting may be null; the keys
         * written here must match the ones the properties above read.
         */
        fun newInstance(title: String, body: String? = null, cancelText: String, confirmText: String, iconResource: Int? = null, args: String? = null, argsCancel: String? = null, textSize: TextSize? = null, buttonConfirmColor: Int? = null, buttonConfirmTextColor: Int? = null, buttonCancelColor: Int? = null, buttonCancelTextColor: Int? = null): RedInfoDialog {
            return RedInfoDialog().apply {
                arguments = bundleOf(
                    "TITLE" to title,
                    "BODY" to body,
                    "CANCEL_TEXT" to cancelText,
                    "CONFIRM_TEXT" to confirmText,
                    "ICON_RESOURCE" to iconResource,
                    "ARGS" to args,
                    "ARGS_CANCEL" to argsCancel,
                    "TEXT_SIZE" to textSize,
                    "COLOR_BT_CONFIRM" to buttonConfirmColor,
                    "COLOR_TEXT_BT_CONFIRM" to buttonConfirmTextColor,
                    "COLOR_BT_CANCEL" to buttonCancelColor,
                    "COLOR_TEXT_BT_CANCEL" to buttonCancelTextColor,
                )
            }
        }
    }

    override fun onCreateBaseView(savedInstanceState: Bundle?) = R.layout.fragment_red_info_dialog

    override fun getTheme() = R.style.BottomSheetThemeWhite

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupButtons calls requireView, so it can only run once the view exists, as it does
        // here.
        setupButtons()

        requireView().findViewById<Label>(R.id.labelTitle).text = title
        requireView().findViewById<Label>(R.id.labelBody).apply {
            // A null or empty body hides the label, and the text is still assigned either way.
            visibility = if(!body.isNullOrEmpty()) View.VISIBLE else View.GONE
        }.text = body
        requireView().findViewById<DefaultButton>(R.id.buttonCancel).text = cancelText
        requireView().findViewById<PrimaryButton>(R.id.buttonConfirm).text = confirmText

        // The icon view is made visible only when a resource is given; otherwise it keeps the
        // visibility set in the layout.
        iconResource?.let {
            requireView().findViewById<ImageView>(R.id.icon).apply {
                visibility = View.VISIBLE
            }.setImageResource(it)
        }

        buttonConfirmColor?.let {
            requireView().findViewById<PrimaryButton>(R.id.buttonConfirm).setBackgroundResource(it)
        }

        buttonConfirmTextColor?.let {
            requireView().findViewById<PrimaryButton>(R.id.buttonConfirm).setTextColor(it)
        }

        buttonCancelColor?.let {
            requireView().findViewById<DefaultButton>(R.id.buttonCancel).setBackgroundResource(it)
        }

        buttonCancelTextColor?.let {
            requireView().findViewById<DefaultButton>(R.id.buttonCancel).setTextColor(it)
        }

        // For example, LARGE gives a 20sp title and a 16sp body, and MEDIUM gives 14sp and 12sp.
        when(textSize) {
            TextSize.LARGE -> {
                requireView().findViewById<Label>(R.id.labelTitle).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                requireView().findViewById<Label>(R.id.labelBody).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            }
            TextSize.MEDIUM -> {
                requireView().findViewById<Label>(R.id.labelTitle).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                requireView().findViewById<Label>(R.id.labelBody).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            }
            null -> {}
        }

    }

    private fun setupButtons() {
        requireView().findViewById<DefaultButton>(R.id.buttonCancel).setOnClickListener {
            // The bundle's value may be null when no cancel argument was given, but the key is
            // still present, so the receiver can still recognise a cancel.
            setFragmentResult(LISTENER, bundleOf("ARGS_CANCEL" to argsCancel))
            dismiss()
        }

        requireView().findViewById<PrimaryButton>(R.id.buttonConfirm).setOnClickListener {
            setFragmentResult(LISTENER, bundleOf("ARGS" to args))
            dismiss()
        }
    }

}

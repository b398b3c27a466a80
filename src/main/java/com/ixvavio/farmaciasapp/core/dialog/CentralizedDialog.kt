/*
 * Shows a centered dialog with confirm and cancel buttons and reports the user's choice back
 * through a fragment result. newInstance stores every option in the arguments Bundle, and the lazy
 * properties read them back. onViewCreated fills in the labels and buttons, applies the text size
 * and wires the click listeners. Each button posts a result under LISTENER and then dismisses the
 * dialog. Confirm sends the key ARGS and cancel sends ARGS_CANCEL, so the caller tells the two
 * apart by which key is present.
 */
package com.ixvavio.farmaciasapp.core.dialog

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.OutlinedButton
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.core.ui.toSpanned

class CentralizedDialog : DialogFragment() {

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
    /**
     * Enum values are Serializable, so bundleOf can store them. The cast yields null when the key
     * is absent.
     */
    private val textSize: TextSize? by lazy {
        arguments?.get("TEXT_SIZE") as? TextSize
    }
    private val args: String? by lazy {
        arguments?.get("ARGS") as? String
    }
    private val argsCancel: String? by lazy {
        arguments?.get("ARGS_CANCEL") as? String
    }

    enum class TextSize { MEDIUM, LARGE }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_centralized_dialog, container)
    }

    override fun getTheme(): Int =
        R.style.CentralizedDialog

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupButtons()
        requireView().findViewById<Label>(R.id.labelTitle).text = title
        requireView().findViewById<Label>(R.id.labelBody).apply {
            // A null or empty body hides the label entirely, so the dialog shows the title alone.
            visibility = if (body.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = body?.toSpanned()
        }
        requireView().findViewById<OutlinedButton>(R.id.buttonCancel).apply {
            // A null label falls back to the default cancel or confirm string resource.
            buttonText = cancelText ?: getString(R.string.cancel_bt)
        }
        requireView().findViewById<PrimaryButton>(R.id.buttonConfirm).apply {
            text = confirmText ?: getString(R.string.label_confirm)
        }
        // A null size keeps the sizes set in the layout. For example, LARGE sets the title to 20sp
        // and the body to 16sp, and MEDIUM sets them to 14sp and 12sp.
        when (textSize) {
            TextSize.LARGE -> {
                requireView().findViewById<Label>(R.id.labelTitle).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)
                requireView().findViewById<Label>(R.id.labelBody).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
            }
            TextSize.MEDIUM -> {
                requireView().findViewById<Label>(R.id.labelTitle).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                requireView().findViewById<Label>(R.id.labelBody).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
            }
            null -> Unit
        }
        // setOnClickListener replaces any earlier listener, so each button keeps exactly one
        // handler after this second call.
        setupButtons()
    }

    private fun setupButtons() {
        requireView().findViewById<OutlinedButton>(R.id.buttonCancel).setOnClickListener {
            // The bundle holds only this key, and its value is null if no argsCancel was given.
            setFragmentResult(LISTENER, bundleOf("ARGS_CANCEL" to argsCancel))
            dismiss()
        }
        requireView().findViewById<PrimaryButton>(R.id.buttonConfirm).setOnClickListener {
            setFragmentResult(LISTENER, bundleOf("ARGS" to args))
            dismiss()
        }
    }

    companion object {
        /**
         * The request key the caller must listen on to receive either button's result.
         */
        const val LISTENER = "CentralizedDialog_LISTENER"

        fun newInstance(
            title: String? = null,
            body: String? = null,
            cancelText: String? = null,
            confirmText: String? = null,
            args: String? = null,
            argsCancel: String? = null,
            textSize: TextSize? = TextSize.MEDIUM
        ) = CentralizedDialog().apply {
            arguments = bundleOf(
                "TITLE" to title,
                "BODY" to body,
                "CANCEL_TEXT" to cancelText,
                "CONFIRM_TEXT" to confirmText,
                "ARGS" to args,
                "ARGS_CANCEL" to argsCancel,
                "TEXT_SIZE" to textSize
            )
        }
    }
}

/*
 * Shows a bottom sheet with a title and a body text taken from the fragment arguments. newInstance
 * puts both strings into a Bundle under TITLE and BODY. The lazy properties read them back on
 * first use, and onViewCreated writes them into the two labels once the layout has been inflated.
 */
package com.ixvavio.farmaciasapp.core.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.Label

class BottomSheetMessageDialog : BottomSheetDialogFragment() {

    /**
     * Read once, on first access. It is null when there are no arguments or when the stored value
     * is not a String.
     */
    val title: String? by lazy {
        arguments?.get("TITLE") as? String
    }
    private val body: String? by lazy {
        arguments?.get("BODY") as? String
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passes false for attachToRoot because the dialog attaches the returned view itself.
        return inflater.inflate(R.layout.message_dialog_bottom_sheet, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Has to run in onCreate because the dialog, and so its style, is built after this call
        // returns.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUi()
    }

    private fun setupUi() {
        requireView().findViewById<Label>(R.id.labelErrorAddressTitle).text = title
        requireView().findViewById<Label>(R.id.labelMessageBody).text = body
    }

    companion object {
        /**
         * Both values may be null, and the labels then show no text.
         */
        fun newInstance(title: String?, body: String?) = BottomSheetMessageDialog().apply {
            arguments = bundleOf("TITLE" to title, "BODY" to body)
        }
    }
}

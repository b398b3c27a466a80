/*
 * Shows a message in a bottom sheet and runs the caller's confirm or cancel callback before
 * closing. The message and both callbacks come only from the constructor. onCreateView inflates
 * the layout, and onViewCreated wires the two buttons and fills the label.
 */
package com.ixvavio.farmaciasapp.core.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.toSpanned
import kotlinx.android.synthetic.main.fragment_confirm_dialog.view.*

class ConfirmDialog(private val message: String = "", private val confirmListener: () -> Unit = {}, private val cancelListener: () -> Unit = {}) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_confirm_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the system (rotation, restored process): the constructor's values are
        // gone, so the sheet closes.
        if (savedInstanceState != null) return dismiss()
        // Buttons are wired only when the sheet is created fresh, because a restored sheet has
        // already returned above.
        setupButtons()
        requireView().labelConfirmMessage.text=message.toSpanned()
    }

    private fun setupButtons() {
        // Each button runs its callback and only then asks the sheet to close. Closing the sheet
        // another way, such as swiping it down, runs neither callback.
        requireView().buttonCancel.setOnClickListener {
            cancelListener()
            dismiss()
        }

        requireView().buttonConfirm.setOnClickListener {
            confirmListener()
            dismiss()
        }
    }
}

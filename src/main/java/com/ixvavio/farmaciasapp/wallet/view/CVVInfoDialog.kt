/*
 * Bottom sheet built from dialog_cvv_info on the white sheet theme, closed by its one button.
 */
package com.ixvavio.farmaciasapp.wallet.view

import android.os.Bundle
import android.view.View
import com.ixvavio.farmaciasapp.core.dialog.BaseBottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.wallet.R

/**
 * Explains where the CVV is printed; opened from the CVV field's end icon in AddCardDialog.
 */
class CVVInfoDialog : BaseBottomSheetDialogFragment() {

    override fun onCreateBaseView(savedInstanceState: Bundle?): Int = R.layout.dialog_cvv_info

    /**
     * The theme comes from the core module's resources, not from this module's R.
     */
    override fun getTheme() = com.ixvavio.farmaciasapp.core.R.style.BottomSheetThemeWhite

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only dismisses; no result goes back to the caller.
        view.findViewById<PrimaryButton>(R.id.buttonCvvInfoClose).setOnClickListener { dismiss() }
    }

    companion object {
        /**
         * Takes no arguments, so the sheet carries no state to restore.
         */
        fun newInstance() = CVVInfoDialog()
    }
}

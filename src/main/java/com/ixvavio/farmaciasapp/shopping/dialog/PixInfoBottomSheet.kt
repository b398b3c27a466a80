/*
 * Shows a bottom sheet that explains paying with Pix in three steps. The base class gets the
 * layout id from onCreateBaseView and the style from getTheme. Once the view exists, onViewCreated
 * sets the image, the title and each step's title and description from string resources, and makes
 * the bottom label close the sheet.
 */
package com.ixvavio.farmaciasapp.shopping.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.ixvavio.farmaciasapp.core.dialog.BaseBottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.shopping.R

class PixInfoBottomSheet : BaseBottomSheetDialogFragment() {

    /**
     * Returns only a layout resource id, so this fragment does not inflate a view itself.
     */
    override fun onCreateBaseView(savedInstanceState: Bundle?): Int = R.layout.fragment_pix_info_bottom_sheet

    override fun getTheme(): Int = com.ixvavio.farmaciasapp.core.R.style.BottomSheetTheme

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The icon is set only while the fragment has a context; the texts below are set in either
        // case.
        this.context?.let {
            requireView().findViewById<ImageView>(R.id.imageViewInformation).setImageDrawable(
                ContextCompat.getDrawable(
                    it,
                    com.ixvavio.farmaciasapp.core.R.drawable.ic_pix_info
                )
            )
        }

        requireView().findViewById<Label>(R.id.titleLabel).text = getString(R.string.label_title_pix_info)
        requireView().findViewById<Label>(R.id.firstPass).text = getString(R.string.label_first_step_pix)
        requireView().findViewById<Label>(R.id.firstPassDescription).text = getString(R.string.subtitle_first_step_pix)
        requireView().findViewById<Label>(R.id.titleSecondStep).text = getString(R.string.label_second_step_pix)
        requireView().findViewById<Label>(R.id.descriptionSecondStep).text = getString(R.string.subtitle_second_step_pix)
        requireView().findViewById<Label>(R.id.titleThirdStep).text = getString(R.string.label_third_step_pix)
        requireView().findViewById<Label>(R.id.descriptionThirdStep).text = getString(R.string.subtitle_third_step_pix)
        // buttonPix is a Label, not a button, yet it still takes the click that dismisses the
        // sheet.
        requireView().findViewById<Label>(R.id.buttonPix).setOnClickListener { dismiss() }
    }
}

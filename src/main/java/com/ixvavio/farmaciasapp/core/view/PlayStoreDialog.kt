/*
 * Dialog that offers to open this app's store listing. Cancel only dismisses. Confirm first tries
 * a market: link for the app's own package, falls back to the web store page if that fails, and
 * then dismisses the dialog.
 */
package com.ixvavio.farmaciasapp.core.view

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.DefaultButton
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton

class PlayStoreDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_play_store, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Buttons are wired here and not in onCreateView because setupButtons uses requireView(),
        // which throws until onCreateView has returned its view.
        setupButtons()
    }

    private fun setupButtons(){
        requireView().findViewById<DefaultButton>(R.id.buttonCancel).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<PrimaryButton>(R.id.buttonConfirm).setOnClickListener {
            val uri = Uri.parse("market://details?id=" + context?.packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // These flags keep the store screen out of the history once the user leaves it and
            // open it as a separate task document, so that going back does not return to the store
            // page.
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            )
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context?.packageName)))
            }
            // Reached only after one of the two launches returns normally. An exception from the
            // fallback launch leaves the listener before the dialog is dismissed.
            dismiss()
        }
    }
}

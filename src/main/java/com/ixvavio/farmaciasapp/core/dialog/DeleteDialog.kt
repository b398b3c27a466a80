/*
 * Shows a confirmation bottom sheet with a main message and an optional secondary message.
 * newInstance packs the message, the secondary text and an opaque Serializable resource into the
 * arguments bundle, and the lazy properties read them back when the view is set up. The confirm
 * button posts the resource under LISTENER and then closes the sheet. The cancel button only
 * closes it, so listeners hear only about confirmations.
 */
package com.ixvavio.farmaciasapp.core.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.DefaultButton
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.core.ui.toSpanned
import java.io.Serializable

class DeleteDialog: BottomSheetDialogFragment() {
    /**
     * These lazy reads first run in onViewCreated, after the arguments were set; a missing or
     * non-String value yields null text.
     */
    private val message by lazy{ this.arguments?.get("MESSAGE") as? String }
    private val overviewMessage by lazy { this.arguments?.get("OVERVIEW_MESSAGE") as? String }
    /**
     * Returned unchanged in the confirm result so the caller can act on it; it may be null.
     */
    private val resource by lazy { this.arguments?.get("RESOURCE") as? Serializable }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_delete_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView is safe to call from here because onCreateView has already returned the
        // inflated layout.
        this.setupButtons()
        this.requireView()
            .findViewById<Label>(R.id.labelConfirmMessage)
            .setText(this.message?.toSpanned())

        // The secondary label is made visible and filled only when secondary text was supplied;
        // otherwise it keeps its layout state.
        if (this.overviewMessage != null) {
            this.requireView()
                .findViewById<Label>(R.id.labelConfirmMessageOverview)
                .setVisibility(View.VISIBLE)
            this.requireView()
                .findViewById<Label>(R.id.labelConfirmMessageOverview)
                .setText(this.overviewMessage!!.toSpanned())
        }
    }

    private fun setupButtons(){
        this.requireView()
            .findViewById<DefaultButton>(R.id.buttonCancel)
            .setOnClickListener {
                this.dismiss()
            }
        this.requireView()
            .findViewById<PrimaryButton>(R.id.buttonConfirm)
            .setOnClickListener {
                // The result is posted before dismiss, and only on this path.
                this.setFragmentResult(LISTENER, bundleOf(
                    "RESOURCE" to this.resource
                ))
                this.dismiss()
            }
    }

    companion object{

        const val LISTENER = "DeleteDialog_Listener"

        fun newInstance(message: String, overviewMessage: String? = null, resource: Serializable? = null): DeleteDialog {
            return DeleteDialog().apply {
                arguments = bundleOf(
                    "MESSAGE" to message,
                    "OVERVIEW_MESSAGE" to overviewMessage,
                    "RESOURCE" to resource
                )
            }
        }
    }
}

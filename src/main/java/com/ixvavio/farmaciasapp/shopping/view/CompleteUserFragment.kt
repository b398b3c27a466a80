/*
 * Shows a bottom sheet that collects a CPF and a phone number, hiding whichever field the
 * constructor flags say not to ask for. Once the view exists, the fields are configured and then
 * the two buttons are wired. Confirming checks only the shown fields for emptiness and hands both
 * texts to onConfirm. Cancelling calls onCancel. Either path then dismisses the sheet.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.dialog.MessageDialog
import com.ixvavio.farmaciasapp.core.ui.addAfterTextChanged
import com.ixvavio.farmaciasapp.shopping.R
import kotlinx.android.synthetic.main.fragment_complete_user.*

class CompleteUserFragment(
    private val askDocument: Boolean = true,
    private val askPhone: Boolean = true,
    private val onConfirm: (document: String, phone: String) -> Unit,
    private val onCancel: () -> Unit
): BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_complete_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupFields()
        setupButtons()
    }

    private fun setupFields() {
        // Hidden fields use GONE, so they take no space in the sheet.
        if(askDocument == true) {
            editCompleteUserCpf.visibility = View.VISIBLE
        } else {
            editCompleteUserCpf.visibility = View.GONE
        }
        if(askPhone == true) {
            editCompleteUserPhone.visibility = View.VISIBLE
        } else {
            editCompleteUserPhone.visibility = View.GONE
        }

        editCompleteUserCpf.addAfterTextChanged {
            editCompleteUserCpf.setText(it, false)
        }

        editCompleteUserPhone.addAfterTextChanged {
            editCompleteUserPhone.setText(it, false)
        }
    }

    private fun setupButtons() {
        buttonCompleteUserCancel.setOnClickListener {
            onCancel()
            dismiss()
        }

        buttonCompleteUserConfirm.setOnClickListener {
            // Checks run document first, then phone, so with both empty only the CPF message
            // shows. A hidden field is never checked: for example, askDocument false with a filled
            // phone goes straight to onConfirm.
            if(askDocument && editCompleteUserCpf.text.isEmpty()) {
                fragmentManager?.let { MessageDialog("Erro!", "Informe o CPF!").show(it, this.tag) }
            } else if(askPhone && editCompleteUserPhone.text.isEmpty()) {
                fragmentManager?.let { MessageDialog("Erro!", "Informe o Telefone!").show(it, this.tag) }
            } else {
                // Both texts are passed even when a field is hidden; the hidden one carries
                // whatever that field holds.
                onConfirm(editCompleteUserCpf.text.toString(), editCompleteUserPhone.text.toString())
                dismiss()
            }
        }
    }
}

/*
 * Bottom sheet that asks for a name and a CPF, with both fields prefilled from the constructor
 * values. Confirm hands the text to onConfirm (CPF first, then name), after optional validation
 * that can show an error dialog instead. Cancel and delete run their callbacks and then close the
 * sheet. Views are looked up on each use, so setupButtons has to run once the view exists, which
 * onViewCreated ensures.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.dialog.MessageDialog
import com.ixvavio.farmaciasapp.core.ui.DefaultButton
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.TextLink
import com.ixvavio.farmaciasapp.core.ui.addAfterTextChanged
import com.ixvavio.farmaciasapp.core.ui.unaccent
import com.ixvavio.farmaciasapp.core.useCase.ValidCpfUC
import com.ixvavio.farmaciasapp.shopping.R

/**
 * A non-blank document also shows the delete container. When onDelete is null, the delete link
 * only closes the sheet. shouldValid turns on the checks before onConfirm.
 */
class AskNameCpfFragment(
        private val onConfirm: (cpf: String, name: String) -> Unit,
        private val onCancel: () -> Unit,
        private val onDelete: (() -> Unit)? = null,
        private val document: String = "",
        private val name: String = "",
        private val shouldValid: Boolean = false
) : BottomSheetDialogFragment() {
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ask_name_cpf, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupButtons()

        val editName = requireView().findViewById<EditText>(R.id.editDocumentName)
        // Keeps only letters (accented ones included) and spaces
        editName.getInnerEditText().filters = arrayOf(
                InputFilter { source, start, end, dest, dstart, dend ->
                    var result = ""
                    for(i in start until end) {
                        // Each character is checked after unaccent, so an accented letter passes
                        // when its base letter is listed. The original character is kept, not its
                        // unaccented form. Digits and punctuation are dropped.
                        if(source != null && "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ ".contains(source[i].unaccent().toString())) {
                            result += source[i]
                        }
                    }
                    // The built string is always returned, so it replaces the typed text even when
                    // nothing was removed.
                    result
                }
        )

        val editCpf = requireView().findViewById<EditText>(R.id.editCpf)
        editCpf.addAfterTextChanged {
            requireView().findViewById<EditText>(R.id.editCpf).setText(it, false)
        }
        requireView().findViewById<EditText>(R.id.editCpf).setText(document, false)
        requireView().findViewById<EditText>(R.id.editDocumentName).setText(name, false)

        // Only a non-blank document decides this. A prefilled name alone leaves the container
        // hidden.
        if(document.isNotBlank()) {
            requireView().findViewById<LinearLayout>(R.id.layoutContainerDeleteNameDocument).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.layoutContainerDeleteNameDocument).visibility = View.GONE
        }
    }

    private fun setupButtons() {
        requireView().findViewById<DefaultButton>(R.id.buttonCancel).apply {
            setOnClickListener {
                onCancel()
                dismiss()
            }
        }

        requireView().findViewById<PrimaryButton>(R.id.buttonConfirm).apply {
            setOnClickListener {
                val name = requireView().findViewById<EditText>(R.id.editDocumentName).getText()
                val cpf = requireView().findViewById<EditText>(R.id.editCpf).getText()

                if(shouldValid) {
                    // The name needs at least two parts when split on spaces, so "Ana Souza"
                    // passes and "Ana" fails. "Ana " also splits into two parts and passes. The
                    // CPF must be non-empty and accepted by ValidCpfUC.
                    if(name.isEmpty() || name.split(" ").size < 2 || cpf.isEmpty() || !ValidCpfUC.isValidCpf(cpf)) {
                        // If no fragment manager is attached, no dialog appears. The sheet stays
                        // open in either case.
                        fragmentManager?.let { fragmentManager ->
                            val dialog = MessageDialog(title = "Erro!", message = "Nome ou CPF inválido!")
                            dialog.show(fragmentManager, "message")
                        }
                        return@setOnClickListener
                    }
                }

                // The fields are read again here instead of reusing the locals. The order is CPF,
                // then name, as in the constructor's callback type.
                onConfirm(requireView().findViewById<EditText>(R.id.editCpf).getText(), requireView().findViewById<EditText>(R.id.editDocumentName).getText())
                dismiss()
            }
        }

        requireView().findViewById<TextLink>(R.id.linkDeleteDocumentName).apply {
            setOnClickListener {
                // Without onDelete, the link just closes the sheet.
                onDelete?.let {
                    it()
                }
                dismiss()
            }
        }
    }
}

/*
 * Bottom sheet that asks how much cash will be paid, so change can be worked out against the order
 * total. The message shows totalValue with two decimals. The confirm button is enabled only while
 * the field has text. Confirming passes a whole amount to onConfirm once it parses as an integer
 * that is not below the total. Otherwise an error dialog is shown and the sheet stays open.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.dialog.MessageDialog
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.addAfterTextChanged
import com.ixvavio.farmaciasapp.shopping.R

class ChangeFragment(
        private val totalValue: Double,
        private val onConfirm: (total: Int) -> Unit,
        private val onCancel: () -> Unit
) : BottomSheetDialogFragment() {
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_change, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupButtons()
        requireView().findViewById<EditText>(R.id.editChange).requestFocus()
        requireView().findViewById<Label>(R.id.labelChangeMessage).setText("Seu pedido deu R$ ${"%.2f".format(totalValue)}. Digite quanto vai pagar em dinheiro para calcularmos seu troco.")
        requireView().findViewById<EditText>(R.id.editChange).addAfterTextChanged {
            requireView().findViewById<EditText>(R.id.editChange).setText(it, false)

            // Enabling depends only on the text being non-empty. Whether it holds a valid number
            // is checked on click.
            requireView().findViewById<PrimaryButton>(R.id.btnConfirmChange).isEnabled = (it.isNotEmpty())
        }

    }

    private fun setupButtons() {
        requireView().findViewById<PrimaryButton>(R.id.btnConfirmChange).apply {
            setOnClickListener {
                val value = if(requireView().findViewById<EditText>(R.id.editChange).getText().isNotBlank()) {
                    // Text that isn't a whole number becomes null and is reported as invalid,
                    // so only integer amounts get through here.
                    requireView().findViewById<EditText>(R.id.editChange).getText().trim().toIntOrNull()
                } else {
                    // Blank text maps to 0, which then fails the total check unless totalValue is
                    // 0 or less.
                    0
                }

                // The Int is compared with the Double total. With a total of 45.50, typing 45 is
                // rejected and 46 is accepted.
                if(value == null || value < totalValue) {
                    fragmentManager?.let { fragmentManager ->
                        val dialog = MessageDialog(title = "Erro!", message = if (value == null) "Valor informado inválido!" else "Valor informado é menor que o total da compra!")
                        dialog.show(fragmentManager, this@ChangeFragment.tag)
                    }
                } else {
                    onConfirm(value)
                    dismiss()
                }
            }
        }
    }
}

/*
 * Runs when the pharmacy selection is confirmed. A confirm dialog asks whether someone else will
 * collect the product. Answering yes opens AskNameCpfFragment to collect that person's name and
 * CPF. Declining the dialog, or cancelling the form, records the selected warehouse with no third
 * party. Every path acts only when the adapter has a selectedPickupWarehouse, and then pops the
 * back stack to leave the selection screen.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.view.View

import androidx.navigation.fragment.findNavController

import com.ixvavio.farmaciasapp.core.dialog.ConfirmDialog

internal class ButtonClickListener(private val fragment: SelectPharmacyFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // When the fragment has no fragmentManager, the click does nothing and no dialog is shown.
        fragment.fragmentManager?.let { fragmentManager ->
            ConfirmDialog(
                message = "Deseja autorizar outra pessoa a buscar este produto?",
                confirmListener = {
                    AskNameCpfFragment(
                        onConfirm = { cpf, name ->
                            fragment.adapter.selectedPickupWarehouse?.let {
                                // The callback gives cpf first and then name, but setPickupOption
                                // takes name before cpf.
                                fragment.shoppingCartViewModel.setPickupOption(it, name, cpf)
                                fragment.findNavController().popBackStack()
                            }
                        },
                        onCancel = {
                            fragment.adapter.selectedPickupWarehouse?.let {
                                // Cancelling the name/CPF form has the same result as declining
                                // the first dialog.
                                fragment.shoppingCartViewModel.setPickupOption(it)
                                fragment.findNavController().popBackStack()
                            }
                        },
                        shouldValid = true
                    ).show(fragmentManager, fragment.tag)
                },
                cancelListener = {
                    fragment.adapter.selectedPickupWarehouse?.let {
                        fragment.shoppingCartViewModel.setPickupOption(it)
                        fragment.findNavController().popBackStack()
                    }
                }
            ).show(fragmentManager, fragment.tag)
        }
    }

}

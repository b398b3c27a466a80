/*
 * Shows the chosen installment option with a collapsible list of the other options to pick from.
 * Setting installments or selectedInstallment calls render, which rebuilds the option rows each
 * time. installmentsOpened lives outside render, so the open or closed state survives a rebuild
 * and onOpenInstallments reapplies it. A row tap collapses the list, stores the option as
 * selectedInstallment, which renders again, and then passes its installment count to
 * onInstallmentSelected.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.useCase.InstallmentUC
import com.ixvavio.farmaciasapp.io.model.InstallmentOption
import kotlinx.android.synthetic.main.installment_select.view.*

class InstallmentSelect@JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    var installments: List<InstallmentOption>? = null
        set(value) {
            field = value
            render()
        }
    var selectedInstallment: InstallmentOption? = null
        set(value) {
            field = value
            render()
        }
    var onInstallmentSelected: ((Int) -> Unit)? = null
    private var installmentsOpened: Boolean = false

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.installment_select, this)

        render()
    }

    private fun render() {
        // Nothing renders until there is at least one option; init calls render before any data is
        // set, so it returns here.
        if ((installments?.size ?: 0) <= 0) return

        // With no selection yet, the first option is shown while the field stays null; the local
        // name shadows the property, so the row handler writes through this.
        val selectedInstallment = selectedInstallment ?: installments?.firstOrNull() ?: return

        labelSelectedInstallmentRate.text = InstallmentUC.formatInstallmentOption(selectedInstallment).toSpanned()
        containerInstallmentsOptions.removeAllViews()

        if ((installments?.size ?: 0) > 1) {
            arrowInstallmentMode.visibility = View.VISIBLE
            arrowInstallmentMode.setOnClickListener {
                installmentsOpened = !installmentsOpened
                onOpenInstallments()
            }

            // Options are matched by installment count, so any option with the same count as the
            // selected one is left out of the list.
            installments?.filter { it.installments != selectedInstallment.installments }?.forEach { installmentOption ->
                val itemView = LayoutInflater.from(context).inflate(R.layout.row_installment_option, null)
                containerInstallmentsOptions.addView(itemView)

                itemView.findViewById<TextView>(R.id.labelInstallmentRateTotal).text =
                    InstallmentUC.formatInstallmentOption(installmentOption).toSpanned()
                itemView.setOnClickListener {
                    // The list is open whenever a row can be tapped, so this toggle closes it
                    // before the new selection re-renders.
                    installmentsOpened = !installmentsOpened
                    onOpenInstallments()

                    this.selectedInstallment = installmentOption
                    onInstallmentSelected?.invoke(installmentOption.installments)
                }
            }
            onOpenInstallments()
        } else {
            setOnClickListener { }
            arrowInstallmentMode.visibility = View.GONE
        }
    }

    private fun onOpenInstallments() {
        if (installmentsOpened) {
            arrowInstallmentMode.setImageResource(R.drawable.ic_arrow_up)
            containerInstallmentsOptions.visibility = View.VISIBLE
        } else {
            arrowInstallmentMode.setImageResource(R.drawable.ic_arrow_down)
            containerInstallmentsOptions.visibility = View.GONE
        }
    }
}

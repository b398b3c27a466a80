/*
 * Shows a bottom sheet where the user picks a quantity within the bounds passed to the
 * constructor. Confirming hands the picker's current value to the callback and then closes the
 * sheet, while cancelling only closes it. onViewCreated wires both buttons first, then gives the
 * picker its range, its starting value and its step handlers.
 */
package com.ixvavio.farmaciasapp.product.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.ui.DefaultButton
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.QuantityPicker
import com.ixvavio.farmaciasapp.product.R

/**
 * With the default arguments the range is 0 to 0 and the callback does nothing, so confirming only
 * closes the sheet.
 */
class ProductQuantitySelectFragment(
    private val min: Int = 0,
    private val max: Int = 0,
    private val onQuantitySelected: (Int) -> Unit = {}
) : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_product_quantity_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the system (rotation, restored process): the constructor's values are
        // gone, so the sheet closes.
        if (savedInstanceState != null) return dismiss()
        setupButtons()
        setupQuantityProductSelector()
    }

    private fun setupButtons() {
        // view!! holds here because this runs from onViewCreated, after onCreateView has returned
        // the view.
        view!!.findViewById<DefaultButton>(R.id.buttonCancelProductQuantity).setOnClickListener {
            dismiss()
        }
        view!!.findViewById<PrimaryButton>(R.id.buttonConfirmProductQuantity).setOnClickListener {
            // The value is read at click time, so earlier step taps are included, and the callback
            // runs before the sheet is dismissed.
            onQuantitySelected(view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).currentValue)
            dismiss()
        }
    }

    private fun setupQuantityProductSelector() {
        view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).minValue = min
        view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).maxValue = max
        // The picker always starts at 1, whatever min is.
        view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).currentValue = 1
        // Each tap moves the value by exactly one, for example 1 becomes 2 on increment and 2
        // becomes 1 on decrement.
        view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).onIncrement = {
            view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).currentValue = (
                view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).currentValue + 1)
        }
        view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).onDecrement = {
            view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).currentValue = (
                view!!.findViewById<QuantityPicker>(R.id.quantityProductSelector).currentValue - 1)
        }
    }

}

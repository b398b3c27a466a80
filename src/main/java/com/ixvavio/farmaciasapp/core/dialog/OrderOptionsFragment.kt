/*
 * Shows sort options in a bottom sheet and passes the chosen one back to the caller. onViewCreated
 * wires the cancel button and fills the list through OrderOptionsAdapter. Choosing a row runs the
 * callback and then closes the sheet, while cancel closes it without any callback.
 */
package com.ixvavio.farmaciasapp.core.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.io.model.OrderOption
import kotlinx.android.synthetic.main.fragment_order_options.*
import kotlinx.android.synthetic.main.fragment_order_options.view.*

class OrderOptionsFragment(private val options: List<OrderOption>, private val onOptionSelected: (OrderOption)->Unit) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupButtons()
        setupOrderList()
    }

    private fun setupButtons() {
        requireView().buttonCancel.setOnClickListener {
            dismiss()
        }
    }

    private fun setupOrderList() {
        // ordersList is found through the fragment's synthetic import, not through requireView(),
        // and it resolves in the same inflated layout.
        ordersList.layoutManager = LinearLayoutManager(context)
        // The adapter's callback wraps the caller's, so the option is forwarded first and the
        // sheet is dismissed after.
        ordersList.adapter = OrderOptionsAdapter(options) { order->
            onOptionSelected(order)
            dismiss()
        }
        // Tells RecyclerView that changes to the content do not change the list's own size.
        ordersList.setHasFixedSize(true)
    }
}

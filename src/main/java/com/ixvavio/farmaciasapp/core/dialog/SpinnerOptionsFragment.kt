/*
 * Acts as a spinner-style picker in a bottom sheet. It shows a title and a list of Option rows,
 * marks the row whose id matches the preselected option, and returns a tapped option through the
 * callback before closing. onViewCreated sets the title and then wires cancel and the list. The
 * nested Adapter holds both the options and the selection, and redraws on each change to either.
 */
package com.ixvavio.farmaciasapp.core.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.R
import kotlinx.android.synthetic.main.fragment_spinner_options.*
import kotlinx.android.synthetic.main.fragment_spinner_options.view.*
import kotlinx.android.synthetic.main.row_spinner_option.view.*

class SpinnerOptionsFragment(private val title: String = "", private val options: List<Option> = emptyList(), private val selected:Option? = null, private val onOptionSelected: (Option)->Unit = {}) : BottomSheetDialogFragment() {
    // data travels with the option untouched. Rows display description, and selection is matched
    // on id alone.
    data class Option(val id:String, val data:Any?, val description:String)

    // Assigned only in setupSpinnerList, so reading it before onViewCreated, or after a restore
    // that dismissed early, throws.
    private lateinit var adapter: Adapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_spinner_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the system (rotation, restored process): the constructor's values are
        // gone, so the sheet closes.
        if (savedInstanceState != null) return dismiss()
        labelSpinnerTitle.text = title
        setupButtons()
        setupSpinnerList()
    }

    private fun setupButtons() {
        requireView().buttonCancel.setOnClickListener {
            dismiss()
        }
    }

    private fun setupSpinnerList() {
        // The caller's callback runs first, and then the sheet is dismissed.
        adapter = Adapter() { option->
            onOptionSelected(option)
            dismiss()
        }

        requireView().spinnerList.layoutManager = LinearLayoutManager(context)
        requireView().spinnerList.adapter = adapter
        requireView().spinnerList.setHasFixedSize(true)
        // Options and selection are set after the adapter is attached. Each setter triggers its
        // own full redraw, so this causes two.
        adapter.options = options
        adapter.selected = selected
    }

    class Adapter(private val onOptionSelected: (Option) -> Unit) : RecyclerView.Adapter<Adapter.ViewHolder>() {
        var options:List<Option>? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        /**
         * Nullable, and null leaves every row unmarked.
         */
        var selected:Option? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Adapter.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_spinner_option, parent, false)

            return ViewHolder(view)
        }

        override fun getItemCount():Int {
            return options?.count() ?: 0

        }

        override fun onBindViewHolder(holder: Adapter.ViewHolder, position: Int) {
            val order = options!![position]
            holder.itemView.labelSpinnerOrderName.text = order.description

            // Matching is by id, not by instance. For example, with options whose ids are "a" and
            // "b" and a selected Option with id "b", only the second row shows the mark, even if
            // the selected Option is a separate object.
            if (order.id == selected?.id) {
                holder.itemView.imageSelectedSpinnerOrder.visibility = View.VISIBLE
            } else {
                holder.itemView.imageSelectedSpinnerOrder.visibility = View.INVISIBLE
            }

            // The listener is set again on each bind so a recycled row reports its current option.
            holder.itemView.setOnClickListener {
                onOptionSelected(order)
            }
        }
    }
}

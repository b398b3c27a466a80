/*
 * Lists a coupon's rule strings in a RecyclerView, one row per string, each set as the text of a
 * Label. The list is fixed when the adapter is built and is never replaced.
 */
package com.ixvavio.farmaciasapp.coupon.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.pharmacy.coupon.R

class RulesListAdapter(
    private val context: Context,
    private val data: List<String>? = emptyList()
) :
    RecyclerView.Adapter<RulesListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.row_rules_coupon, parent, false)

        return ViewHolder(parent.context, view)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no rows are shown.
        return data?.size.orZero()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // getOrNull skips binding for any position outside the list rather than throwing.
        val rule = data?.getOrNull(position)

        rule?.let {
            holder.bind(rule)
        }

    }

    inner class ViewHolder(
        private val context: Context,
        view: View
    ) : RecyclerView.ViewHolder(view) {

        fun bind(rule: String) {

            itemView.findViewById<Label>(R.id.listTitle).setText(rule)
        }
    }
}

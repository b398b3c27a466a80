/*
 * Shows a list of Freshdesk reasons in a RecyclerView, one row per reason with its option text.
 * Assigning currentFreshdeskReasons replaces the whole list and redraws every row. Tapping a row's
 * label sends that reason to the AdapterListener passed to the constructor.
 */
package com.ixvavio.farmaciasapp.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.chat.R
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.FreshdeskReason

import kotlinx.android.synthetic.main.row_freshdesk_reason_selector.view.*

class FreshdeskReasonAdapter(
    private val listener: AdapterListener
) : RecyclerView.Adapter<FreshdeskReasonAdapter.FreshdeskReasonViewHolder>() {

    // Null means no list is loaded, and the adapter then shows no rows.
    var currentFreshdeskReasons: List<FreshdeskReason>? = null
        set(value) {
            field = value
            // Every row is rebound because no diff is computed between the old and new lists.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = FreshdeskReasonViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.row_freshdesk_reason_selector, parent, false)
    )

    // A null list gives a null size, which orZero turns into a count.
    override fun getItemCount() = currentFreshdeskReasons?.size.orZero()

    override fun onBindViewHolder(
        holder: FreshdeskReasonViewHolder,
        position: Int
    ) {
        // getOrNull skips binding instead of throwing when the position is past the end of the
        // list.
        currentFreshdeskReasons?.getOrNull(position)?.let(holder::bind)
    }

    // Declared inner so that the bound click handler can reach the adapter's listener.
    inner class FreshdeskReasonViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        fun bind(freshdeskReason: FreshdeskReason) {
            with(itemView) {
                labelFreshdeskReason.text = freshdeskReason.option
                // Each bind replaces the earlier click handler, so a recycled row reports the
                // reason it now shows.
                labelFreshdeskReason.setOnClickListener {
                    listener.onFreshdeskReasonClicker(freshdeskReason)
                }
            }
        }
    }

    interface AdapterListener {
        fun onFreshdeskReasonClicker(freshdeskReason: FreshdeskReason)
    }
}

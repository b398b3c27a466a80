/*
 * Shows a leaflet in a RecyclerView as one expandable row per section, followed by a download-link
 * row when the leaflet has a non-empty customer URL. Setting leaflet fills items and link and then
 * redraws the whole list. Which rows are expanded is tracked by adapter position in opened, so
 * recycled views get back the state of the position they now show. A tap on the link row is passed
 * to AdapterListener.
 */
package com.ixvavio.farmaciasapp.product.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.ui.ExpandableLayout
import com.ixvavio.farmaciasapp.core.ui.TextLink
import com.ixvavio.farmaciasapp.io.model.Leaflet
import com.ixvavio.farmaciasapp.io.model.LeafletItem
import com.ixvavio.farmaciasapp.product.R

class MedicineLeafletAdapter(private val listener: AdapterListener) :
    RecyclerView.Adapter<MedicineLeafletAdapter.ViewHolder>() {

    /**
     * A null leaflet sets both items and link to null, so the list has no rows.
     */
    var leaflet: Leaflet? = null
        set(value) {
            field = value
            items = value?.content
            link = value?.customerLeafletUrl
            notifyDataSetChanged()
        }

    private var items: List<LeafletItem>? = null
        set(value) {
            // Sorting here keeps the positions used by binding and by opened in the sorted order;
            // for example, topics with positions 3 and 1 are bound as 1, then 3.
            field = value?.sortedBy { it.topic.position }
        }

    private var link: String? = null

    /**
     * Holds adapter positions rather than items, and is kept when leaflet changes, so the open
     * indices carry over to the new rows.
     */
    private val opened: MutableList<Int> = mutableListOf()

    /**
     * A null link and an empty link both count as having no link row.
     */
    private fun hasLink(): Boolean = link?.isNotEmpty() == true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        when (viewType) {
            TYPE_ITEM -> {
                ViewHolder.LeafletItem(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_leaflet, parent, false)
                )
            }
            TYPE_LINK -> {
                ViewHolder.LeafletLink(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_leaflet_link, parent, false)
                )
            }
            else -> throw NullPointerException()
        }

    // The download link row, when present, follows all leaflet items.
    override fun getItemViewType(position: Int): Int =
        if (hasLink() && position == items?.size)
            /**
             * With 3 items and a link, position 3 is the link row.
             */
            TYPE_LINK
        else
            TYPE_ITEM

    /**
     * For example, 3 items plus a link give 4 rows.
     */
    override fun getItemCount(): Int = (items?.size ?: 0) + if (hasLink()) 1 else 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is ViewHolder.LeafletItem) {
            val item = items?.get(position) ?: throw NullPointerException()
            holder.itemView.findViewById<ExpandableLayout>(R.id.expandableLeafletItem)
                .title = item.topic.title
            holder.itemView.findViewById<ExpandableLayout>(R.id.expandableLeafletItem)
                .description = item.value
            // These callbacks capture the position of this bind and replace the ones set when this
            // view was bound before.
            holder.itemView.findViewById<ExpandableLayout>(R.id.expandableLeafletItem)
                .onOpen = {
                    opened.add(position)
                }
            holder.itemView.findViewById<ExpandableLayout>(R.id.expandableLeafletItem)
                .onClose = {
                    opened.remove(position)
                }
            // The open state is restored from opened on every bind, because a recycled view may
            // still show the state of its previous position.
            holder.itemView.findViewById<ExpandableLayout>(R.id.expandableLeafletItem)
                .opened = opened.contains(position)
        } else if (holder is ViewHolder.LeafletLink) {
            holder.itemView.findViewById<TextLink>(R.id.linkDownloadLeaflet)
                .setOnClickListener {
                    // Only the click event is passed on; the listener gets no row data.
                    listener.onLeafletClicked()
                }
        }
    }

    sealed class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class LeafletItem(view: View) : ViewHolder(view)
        class LeafletLink(view: View) : ViewHolder(view)
    }

    interface AdapterListener {
        fun onLeafletClicked()
    }

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_LINK = 1
    }
}

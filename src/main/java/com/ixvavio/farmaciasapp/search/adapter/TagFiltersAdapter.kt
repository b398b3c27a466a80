/*
 * Shows a row of chips for search filtering: a leading filters chip, an order chip, then the
 * applied and the available filter tags, each drawn by a TagView in row_tag_filter. Callers set
 * tags, appliedTags and orderOptions, and every setter rebinds the whole list. A tap on a tag chip
 * first hands its FilterTag to onFilterTagAdded or onFilterTagRemoved, then tells the
 * AdapterListener; the adapter never edits its own lists.
 */
package com.ixvavio.farmaciasapp.search.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.ui.TagView
import com.ixvavio.farmaciasapp.io.model.FilterTag
import com.ixvavio.farmaciasapp.io.model.OrderOption
import com.ixvavio.farmaciasapp.io.model.Tag
import com.ixvavio.farmaciasapp.search.R

class TagFiltersAdapter(private val listener: AdapterListener) : RecyclerView.Adapter<TagFiltersAdapter.ViewHolder>() {

    /**
     * Called with an available tag when its chip is tapped, before listener.onTagClicked; when
     * null, the tap only reaches the listener.
     */
    var onFilterTagAdded: ((FilterTag) -> Unit)? = null

    var onFilterTagRemoved: ((FilterTag) -> Unit)? = null

    /**
     * Only tells which kind of chip was tapped; the FilterTag itself comes through the two
     * callbacks above.
     */
    interface AdapterListener {
        fun onFilterClicked()
        fun onOrderClicked()
        fun onTagClicked()
    }

    /**
     * Keeps no view references, so onBindViewHolder looks up the ProgressBar and TagView on every
     * bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Available tags are listed after appliedTags; null counts as empty.
     */
    var tags: List<FilterTag>? = null
        set(value) {
            field = value
            // The whole list is rebound because a change to any of the three lists shifts the
            // positions of the others.
            notifyDataSetChanged()
        }

    var appliedTags: List<FilterTag>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var orderOptions: List<OrderOption>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_tag_filter, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // One filters chip, plus one order chip once order options or tags exist. Example: 2 applied,
        // 3 available, options present gives 2 + 3 + 1 + 1 = 7.
        val tagsCount = (appliedTags?.size ?: 0) + (tags?.size ?: 0)
        return tagsCount + (if ((orderOptions?.size ?: 0) > 0 || tagsCount > 0) {
            1
        } else {
            0
        }) + 1
    }

    // Position 0 is the filters chip, position 1 the order chip,
    // followed by the applied tags and then the available tags.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        when (position) {
            0 -> {
                // Item count is 1 only while all three lists are null or empty, so the single row
                // shows the loading bar instead of the filters chip.
                if (itemCount <= 1) {
                    holder.itemView.findViewById<ProgressBar>(R.id.loadingBarTags).visibility = View.VISIBLE
                    holder.itemView.findViewById<TagView>(R.id.tagFilter).visibility = View.GONE
                } else {
                    holder.itemView.findViewById<ProgressBar>(R.id.loadingBarTags).visibility = View.GONE
                    holder.itemView.findViewById<TagView>(R.id.tagFilter).also { tagView ->
                        tagView.visibility = View.VISIBLE
                        tagView.setTagSelected(false)
                        // With no applied tags the chip shows the filters icon; with some, it
                        // shows their count and no icon, e.g. 2 applied gives selectedFilters 2. A
                        // null appliedTags gives neither.
                        val icon = if (appliedTags?.isEmpty() == true) R.drawable.ic_filters else null
                        var selectedFilters = if (appliedTags?.isEmpty() == false) appliedTags?.size else null
                        tagView.tag = Tag(
                            "Filtros",
                            textColor = "#4B4B4B",
                            backgroundColor = "#FFFFFF",
                            rightIconResId = icon,
                            selectedFilters = selectedFilters
                        )
                        tagView.setTagPaddingLeft(10)
                        tagView.setOnTagClicked { listener.onFilterClicked() }
                    }
                }
            }
            1 -> {
                // Visibility is reset here because the holder may be recycled from position 0
                // while it showed the loading bar.
                holder.itemView.findViewById<ProgressBar>(R.id.loadingBarTags).visibility = View.GONE
                holder.itemView.findViewById<TagView>(R.id.tagFilter).also { tagView ->
                    tagView.visibility = View.VISIBLE
                    // The first option with selected set names the chip; the title falls back to
                    // "Ordenar" when there is none.
                    val selectedOrder = orderOptions?.firstOrNull { order -> order.selected }
                    tagView.setTagSelected(false)
                    tagView.tag = Tag(
                        selectedOrder?.title ?: "Ordenar",
                        textColor = "#4B4B4B",
                        backgroundColor = "#FFFFFF",
                        rightIconResId = R.drawable.ic_order
                    )
                    tagView.setOnTagClicked { listener.onOrderClicked() }
                }
            }
            else -> {
                holder.itemView.findViewById<ProgressBar>(R.id.loadingBarTags).visibility = View.GONE
                holder.itemView.findViewById<TagView>(R.id.tagFilter).also { tagView ->
                    tagView.visibility = View.VISIBLE
                    val appliedTagsSize = appliedTags?.size ?: 0

                    // Indexes past the two fixed chips go to appliedTags first; e.g. with 2
                    // applied tags, positions 2 and 3 are applied and position 4 maps to tags[4 -
                    // 2 - 2] = tags[0].
                    if (position - 2 < appliedTagsSize) {
                        val tag = appliedTags!![position - 2]
                        tagView.tag = Tag(
                            tag.title,
                            selectedBackgroundColor = "#3ABBB6",
                            selectedTextColor = "#ffffff",
                            textColor = "#4B4B4B",
                            backgroundColor = "#FFFFFF"
                        )

                        // Applied chips are drawn selected, and tapping one reports it for
                        // removal; the caller must set new lists to move it.
                        tagView.setTagSelected(true)
                        tagView.setOnTagClicked {
                            onFilterTagRemoved?.invoke(tag)
                            listener.onTagClicked()
                        }
                    } else {
                        val tag = tags!![position - appliedTagsSize - 2]
                        tagView.tag = Tag(
                            tag.title,
                            selectedBackgroundColor = "#3ABBB6",
                            selectedTextColor = "#ffffff",
                            textColor = "#4B4B4B",
                            backgroundColor = "#FFFFFF"
                        )

                        // Explicitly unselected, since a recycled holder may still show an applied
                        // chip's selected state.
                        tagView.setTagSelected(false)
                        tagView.setOnTagClicked {
                            onFilterTagAdded?.invoke(tag)
                            listener.onTagClicked()
                        }
                    }
                }
            }
        }
    }

}

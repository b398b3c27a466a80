/*
 * Lists search filters, each as a row with a title and a nested list of option tags backed by
 * FilterOptionsAdapter. getItemViewType maps each filter's type to a FilterType ordinal, and
 * onCreateViewHolder inflates the matching layout. On each bind, the row's nested list gets a new
 * wrapping flexbox layout manager and a new adapter. Tag toggles are written back to the filter's
 * own options, and the nested list is widened when its titles would not fit the screen.
 */
package com.ixvavio.farmaciasapp.search.adapter

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.getPixelFromDp
import com.ixvavio.farmaciasapp.io.model.Filter
import com.ixvavio.farmaciasapp.io.model.FilterOption
import com.ixvavio.farmaciasapp.io.model.FilterType
import com.ixvavio.farmaciasapp.search.R

class SearchFiltersAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<SearchFiltersAdapter.ViewHolder>() {

    /**
     * The subclasses only tell onBindViewHolder which layout was inflated; both are bound the same
     * way.
     */
    sealed class ViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        class ArrayTypeViewHolder(view: View) : ViewHolder(view)
        class RangeArrayTypeViewHolder(view: View) : ViewHolder(view)
    }

    var filters: List<Filter>? = null
        set(value) {
            // Filters with no options are dropped, so positions index the filtered list and no row
            // shows an empty tag list.
            field = value?.filter { it.options.isNotEmpty() }
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var holder: ViewHolder? = null
        val inflater = LayoutInflater.from(parent.context)
        // viewType is the FilterType ordinal from getItemViewType. A type other than ARRAY or
        // RANGE_ARRAY leaves holder null, and the !! below then throws.
        when (viewType) {
            FilterType.ARRAY.ordinal -> {
                val view = inflater.inflate(R.layout.row_type_array, parent, false)
                holder = ViewHolder.ArrayTypeViewHolder(view)
            }
            FilterType.RANGE_ARRAY.ordinal -> {
                val view = inflater.inflate(R.layout.row_type_range_array, parent, false)
                holder = ViewHolder.RangeArrayTypeViewHolder(view)
            }
        }
        return holder!!
    }

    // Widens the list when the estimated width of all option titles exceeds the screen width
    private fun calculateListWidth(options: List<FilterOption>, view: androidx.recyclerview.widget.RecyclerView) {
        val charWidth  = view.getPixelFromDp(3)
        val width = options.sumBy { it.title.length * charWidth }
        // The view's context must be an AppCompatActivity, or the cast throws.
        val displayMetrics = DisplayMetrics()
        (view.context as AppCompatActivity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        val displayWidth = displayMetrics.widthPixels
        val layoutParams = view.layoutParams
        // The inflated width is kept in the view's tag so that a shorter list restores it.
        val defaultWidth = view.tag as? Int ?: layoutParams.width.also { view.tag = it }
        if (width > displayWidth) {
            layoutParams.width = width
            view.layoutParams = layoutParams
        } else if (layoutParams.width != defaultWidth) {
            layoutParams.width = defaultWidth
            view.layoutParams = layoutParams
        }
    }

    override fun getItemCount(): Int = filters?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only positions below getItemCount are bound, so filters is non-null here.
        val filter = filters!![position]
        if (holder is ViewHolder.ArrayTypeViewHolder) {
            holder.itemView.findViewById<Label>(R.id.labelFilterName).text = filter.title
            // A new layout manager and adapter are set on every bind, because the row may be
            // recycled from another filter.
            holder.itemView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.tagsList).layoutManager = getLayoutManager(holder.itemView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.tagsList).context)
            // The callbacks mark the first option with a matching value in the same list the
            // nested adapter shows. The choice is therefore kept in the Filter and reappears when
            // the row is rebound.
            holder.itemView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.tagsList).adapter = FilterOptionsAdapter(
                options = filter.options,
                onFilterOptionSelected = {
                    filter.options.firstOrNull { option -> option.value == it.value }?.selected = true
                },
                onFilterOptionDeselected = {
                    filter.options.firstOrNull { option -> option.value == it.value }?.selected = false
                }
            )
            calculateListWidth(filter.options, holder.itemView.findViewById(R.id.tagsList))
        } else if (holder is ViewHolder.RangeArrayTypeViewHolder) {
            holder.itemView.findViewById<Label>(R.id.labelFilterName).text = filter.title
            holder.itemView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.tagsList).layoutManager = getLayoutManager(holder.itemView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.tagsList).context)
            holder.itemView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.tagsList).adapter = FilterOptionsAdapter(
                options = filter.options,
                onFilterOptionSelected = {
                    filter.options.firstOrNull { option -> option.value == it.value }?.selected = true
                },
                onFilterOptionDeselected = {
                    filter.options.firstOrNull { option -> option.value == it.value }?.selected = false
                }
            )
            calculateListWidth(filter.options, holder.itemView.findViewById(R.id.tagsList))
        }
    }

    /**
     * Tags run left to right from the start edge and wrap onto a new line when a line is full.
     */
    private fun getLayoutManager(context: Context): com.google.android.flexbox.FlexboxLayoutManager {
        return com.google.android.flexbox.FlexboxLayoutManager(context).apply {
            flexDirection = com.google.android.flexbox.FlexDirection.ROW
            justifyContent = com.google.android.flexbox.JustifyContent.FLEX_START
            flexWrap = com.google.android.flexbox.FlexWrap.WRAP
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The ordinal ties each filter to its branch in onCreateViewHolder. If FilterType.from
        // returns null for the filterType, the !! throws.
        return FilterType.from(filters!![position].filterType)!!.ordinal
    }

}

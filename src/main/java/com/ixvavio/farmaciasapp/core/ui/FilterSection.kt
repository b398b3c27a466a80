/*
 * Shows a titled list of selectable filter items and keeps the BaseFilter's selection state in
 * step with taps. Assigning filter triggers render. Render sets the title, picks a layout manager
 * from the first item's type, attaches the shared lazy adapter and wires its click callback. Each
 * click changes the items' isSelected flags in place, pushes the list back to the adapter and then
 * reports the whole filter through onItemChanged.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.adapter.FiltersAdapter
import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilter
import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilterType

class FilterSection @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Every assignment re-renders, even the same filter again. Assigning null changes nothing on
     * screen, because render skips null.
     */
    var filter: BaseFilter? = null
        set(value) {
            field = value
            render()
        }
    private val adapter: FiltersAdapter by lazy { FiltersAdapter() }

    var onItemChanged: (BaseFilter) -> Unit = {}

    init {
        LayoutInflater.from(context).inflate(R.layout.filter_section_view, this)
    }

    private fun render() {
        this.filter?.let { filter ->
            findViewById<Label>(R.id.titleLabel).text = context.getString(filter.title)
            // An empty items list leaves the list without a layout manager or adapter, so only the
            // title shows. The first item alone decides the layout, and any later items of another
            // type use it too.
            filter.items.firstOrNull()?.itemType?.let {
                findViewById<RecyclerView>(R.id.filterListRV).layoutManager = when (it) {
                    BaseFilterType.CHIP -> LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    BaseFilterType.ORDER_BY -> GridLayoutManager(context, 4)
                }
                findViewById<RecyclerView>(R.id.filterListRV).adapter = adapter
                adapter.items = filter.items
                // The handler captures this filter, so clicks keep changing it until a new filter
                // is assigned and rendered. In single selection, clicking the already selected
                // item clears it, which can leave no item selected.
                adapter.onItemClicked = { item ->
                    // Single selection toggles the clicked item and clears the rest
                    if (filter.isSingleSelection) filter.items.forEach { i ->
                        if (i == item) i.isSelected = !i.isSelected
                        else i.isSelected = false
                    } else {
                        // Multi selection flips only the clicked item and leaves the others as
                        // they are.
                        val position = filter.items.indexOf(item)
                        filter.items[position].isSelected = !filter.items[position].isSelected
                    }
                    adapter.items = filter.items
                    onItemChanged(filter)
                }
            }
        }
    }
}

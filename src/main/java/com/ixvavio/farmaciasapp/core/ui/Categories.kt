/*
 * Shows landing-page categories as a horizontal list. Assigning categories attaches a single
 * CategoryAdapter and a horizontal LinearLayoutManager to the inflated RecyclerView, then hands
 * the adapter the new list. Action clicks go straight to the adapter, so the listener can be set
 * before or after the data.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.adapter.CategoryAdapter
import com.ixvavio.farmaciasapp.io.model.LandingPageComponentData
import com.ixvavio.farmaciasapp.io.model.SmartAction

class Categories @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.categories, this)
    }

    /**
     * One adapter instance lives as long as the view does. It is created after init has inflated
     * the layout.
     */
    private val adapter = CategoryAdapter()

    var categories: List<LandingPageComponentData> = emptyList()
        set(value){
            field = value
            renderCategories()
        }

    /**
     * The setter pushes the lambda into the adapter, so clicks reach it whether it is assigned
     * before or after categories.
     */
    var onActionClickedListener: (SmartAction, clickedPosition: String?) -> Unit = { _, _ -> }
        set(value) {
            field = value
            adapter.onActionClickedListener = value
        }

    private fun renderCategories() {
        // A new layout manager is created on every assignment and replaces the previous one, while
        // the adapter instance stays the same.
        val layoutCollections = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvCategories).adapter = adapter
        findViewById<RecyclerView>(R.id.rvCategories).layoutManager = layoutCollections
        adapter.categories = categories
    }
}

/*
 * A card showing a section title, a horizontal product list and a see-more label. Setting adapter
 * or label re-runs render, which installs a new horizontal LinearLayoutManager, attaches the
 * stored adapter and connects the see-more click to onSeeMoreOnClickListener. isPharmacyCard only
 * swaps the see-more label's text and trailing arrow.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.R

class SectionCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyle, defStyleRes) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.section_card, this)
    }

    // Expected to hold a RecyclerView.Adapter; it is cast when rendered
    var adapter: Any? = null
        set(value) {
            field = value
            this.render()
        }

    var isPharmacyCard = false
        set(value) {
            field = value
            this.findViewById<Label>(R.id.labelSeeMore).apply {
                text = context.getString(if (value) R.string.filter_title_order_by else R.string.label_show_more)
                setCompoundDrawablesWithIntrinsicBounds(0, 0, if (value) R.drawable.ic_green_arrow_down else R.drawable.ic_green_arrow_right, 0)
            }

        }

    var label: String? = null
        set(value) {
            this.findViewById<Label>(R.id.labelSectionProducts).text = value
            field = value
            this.render()
        }

    private fun render() {
        this.findViewById<Label>(R.id.labelSeeMore).isClickable = true
        this.findViewById<RecyclerView>(R.id.rvProducts).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // A stored value that is not a RecyclerView.Adapter throws ClassCastException here,
            // and null leaves the list with no adapter.
            adapter = this@SectionCard.adapter as RecyclerView.Adapter<*>?
        }

        this.findViewById<Label>(R.id.labelSeeMore).setOnClickListener {
            onSeeMoreOnClickListener()
        }
    }

    var onSeeMoreOnClickListener: () -> Unit = {}
}

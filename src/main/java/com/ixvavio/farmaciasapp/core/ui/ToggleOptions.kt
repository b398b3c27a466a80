/*
 * A horizontal row of selectable options, inflated from its own layout. Adding options, clearing
 * them or setting selectedOption rebuilds every row from the options list, so the views always
 * match that state. Tapping a row stores it as selectedOption, which re-renders the highlight, and
 * then passes it to changeListener. Rows split the container width equally.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixvavio.farmaciasapp.core.R

class ToggleOptions @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) : LinearLayout(context, attrs, defStyle, defStyleRes) {
    private val options: MutableList<Option> = mutableListOf()
    /**
     * The setter re-renders so the highlight follows selections made in code, but it does not call
     * changeListener; only row clicks do.
     */
    var selectedOption: Option? = null
    set(value) {
        field = value
        renderOptions()
    }

    var changeListener: ((option: Option) -> Unit)? = null

    /**
     * description is a string resource id resolved at render time; data and size are carried but
     * never read here.
     */
    data class Option(
        val id: String,
        val description: Int,
        val data: Any? = null,
        val size: Int? = null,
        val showIndicator: Boolean = false,
    )

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.toggle_options_view, this)
    }

    fun addOptions(option: Option) {
        options.add(option)
        renderOptions()
    }

    fun clearOptions() {
        options.clear()
        renderOptions()
    }

    /**
     * Each call discards and re-inflates every row, so the work grows with the number of options.
     */
    private fun renderOptions() {
        val container = findViewById<LinearLayout>(R.id.containerToggleOptions)

        container.removeAllViews()
        options.forEach { option ->
            val optionRow = inflate(context, R.layout.row_toggle_option, null)
            val optionDescription = optionRow.findViewById<TextView>(R.id.textOptionDescription)
            val optionToggleIndicator = optionRow.findViewById<RelativeLayout>(R.id.optionToggleIndicator)
            val optionIndicatorRedDot = optionRow.findViewById<RelativeLayout>(R.id.indicatorRedDot)

            // The assignment re-renders and replaces this row while its own listener runs. The
            // listener fires even if the option was already selected.
            optionRow.setOnClickListener {
                selectedOption = option
                selectedOption?.let {
                    changeListener?.invoke(it)
                }
            }

            optionDescription.text = context.getString(option.description)

            // Selection is matched by id, so options sharing an id are highlighted together.
            if (option.id == this.selectedOption?.id) {
                optionDescription.setTextColor(getColor(R.color.icon_fill_color))
                optionToggleIndicator.setBackgroundColor(Color.parseColor("#06BAB2"))
            } else {
                optionDescription.setTextColor(Color.parseColor("#787878"))
                optionToggleIndicator.setBackgroundColor(Color.parseColor("#FFFFFF"))

            }

            optionIndicatorRedDot.visibility = if (option.showIndicator) View.VISIBLE else View.GONE

            // Added before the params are changed: rows are inflated with no parent, and addView
            // gives them the default LinearLayout params that the cast below needs.
            container.addView(optionRow)

            // Every option takes an equal share of the container width
            (optionRow.layoutParams as LinearLayout.LayoutParams).apply {
                width = 0
                weight = 1F
                optionRow.layoutParams = this
            }
        }

        this.invalidate()
    }
}

/*
 * A compound view that inflates a row of four amount labels and keeps at most one of them selected
 * at a time. A tap goes through renderListener, which toggles the choice. setDonateValueSelected
 * then stores the value, notifies donateValueSelectedListener and refreshes every label's selected
 * state, which drives their text color. Outside callers use the same setter, so setting a value in
 * code also fires the listener.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ixvavio.farmaciasapp.core.R

class DonateSection @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Each constant carries its amount as an Int, but this view only compares constants and never
     * reads value.
     */
    enum class DonateValues(val value: Int) {
        VALUE_1(1),
        VALUE_3(3),
        VALUE_5(5),
        VALUE_10(10)
    }

    /**
     * null means no amount is chosen; starting at null makes every label render unselected.
     */
    private var donateValueSelected: DonateValues? = null
    /**
     * Invoked on every set, including clears with null and repeats of the same value.
     */
    var donateValueSelectedListener: (DonateValues?) -> Unit = {}

    /**
     * Inflation must come first because initialRender and setupListeners look up the labels by id
     * among this view's children.
     */
    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.donate_section, this)
        initialRender()
        setupListeners()
    }

    fun getDonateValueSelected(): DonateValues? {
        return donateValueSelected
    }

    /**
     * The value is stored before the listener runs, so a listener that calls
     * getDonateValueSelected already sees the new value; the labels are redrawn afterwards.
     */
    fun setDonateValueSelected(donateValueSelected: DonateValues?) {
        this.donateValueSelected = donateValueSelected
        donateValueSelectedListener(this.donateValueSelected)
        renderSelect()
    }

    private fun initialRender() {
        // One color state list is shared by all four labels, so each label's color follows its
        // isSelected flag set in renderSelect.
        val drawable = ContextCompat.getColorStateList(context, R.color.selector_donate_text_color)
        findViewById<Label>(R.id.labelDonateValue1).setTextColor(drawable)
        findViewById<Label>(R.id.labelDonateValue3).setTextColor(drawable)
        findViewById<Label>(R.id.labelDonateValue5).setTextColor(drawable)
        findViewById<Label>(R.id.labelDonateValue10).setTextColor(drawable)
        renderSelect()
    }

    /**
     * With VALUE_5 stored, only labelDonateValue5 is selected and the other three are cleared;
     * with null, none are selected.
     */
    private fun renderSelect() {
        findViewById<Label>(R.id.labelDonateValue1).isSelected =
            donateValueSelected == DonateValues.VALUE_1
        findViewById<Label>(R.id.labelDonateValue3).isSelected =
            donateValueSelected == DonateValues.VALUE_3
        findViewById<Label>(R.id.labelDonateValue5).isSelected =
            donateValueSelected == DonateValues.VALUE_5
        findViewById<Label>(R.id.labelDonateValue10).isSelected =
            donateValueSelected == DonateValues.VALUE_10
    }

    private fun setupListeners() {
        findViewById<Label>(R.id.labelDonateValue1).setOnClickListener { renderListener(
            DonateValues.VALUE_1) }
        findViewById<Label>(R.id.labelDonateValue3).setOnClickListener { renderListener(
            DonateValues.VALUE_3) }
        findViewById<Label>(R.id.labelDonateValue5).setOnClickListener { renderListener(
            DonateValues.VALUE_5) }
        findViewById<Label>(R.id.labelDonateValue10).setOnClickListener { renderListener(
            DonateValues.VALUE_10) }
    }

    // Tapping the already selected value clears the selection
    private fun renderListener(donateValueSelected: DonateValues) {
        // Example: with VALUE_3 selected, tapping 3 passes null, while tapping 10 passes VALUE_10
        // and drops 3.
        setDonateValueSelected(
            if (this.donateValueSelected == donateValueSelected)
                null
            else
                donateValueSelected
        )
    }
}

/*
 * A clickable field that shows either a hint or the chosen option and, on tap, opens a popup list
 * of listOptionsItems. showPopup inflates a second copy of the same layout, hides its hint parts
 * and fills its RecyclerView through DropDownOptionsAdapter. Picking a row sets
 * optionSelectedIndex, calls onOptionSelectedIndexListener and dismisses the popup. The arrow on
 * this view points up while the popup is open and points down again on dismiss. Setting
 * dropDownHint or optionSelectedIndex redraws the labels at once, so the list should be set before
 * an index if its text is to appear.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.adapter.DropDownOptionsAdapter

class DropDown @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Passed straight to PopupWindow as the popup height in pixels.
     */
    private val DEFAULT_DROPDOWN_HEIGHT = 340
    /**
     * Changing this does not redraw anything; the current list is read only when the popup opens
     * or the selection renders.
     */
    var listOptionsItems: List<String> = listOf()
    var dropDownHint: String = ""
        set(dropDownHint) {
            field = dropDownHint
            renderHint()
        }
    /**
     * null shows the hint in the main label; an index outside the list makes getOrNull return
     * null, so no option text is shown.
     */
    var optionSelectedIndex: Int? = null
        set(optionSelectedIndex) {
            field = optionSelectedIndex
            renderSelected()
        }
    /**
     * Called only when a row is picked in the popup, not when optionSelectedIndex is assigned in
     * code.
     */
    var onOptionSelectedIndexListener: (Int) -> Unit = {}

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.dropdown, this)
        // The recycle in finally runs even if reading the hint attribute throws.
        var typedArray: TypedArray? = null
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.DropDown)
            // Assigning through the setter runs renderHint, which works here because the layout is
            // already inflated.
            dropDownHint = typedArray?.getString(R.styleable.DropDown_dropDownHint).orEmpty()
        } finally {
            typedArray?.recycle()
        }
        // v is this view; its width becomes the popup width, and the popup is anchored below it.
        this.setOnClickListener { v ->
            showPopup(inflater, v)
        }
    }

    private fun showPopup(inflater: LayoutInflater, v: View) {
        hideKeyboard()
        // Inflated without a parent, so this is a separate copy; findViewById on this view and on
        // popupView reach different children with the same ids.
        val popupView = inflater.inflate(R.layout.dropdown, null)
        // The final true makes the popup focusable.
        val popupWindow = PopupWindow(
            popupView,
            v.width,
            DEFAULT_DROPDOWN_HEIGHT,
            true
        )
        findViewById<ImageView>(R.id.imageArrowDown).setImageDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.ic_arrow_up
            )
        )
        // In the copy, only the option list stays visible.
        popupView.findViewById<Label>(R.id.labelOptionHint).visibility = GONE
        popupView.findViewById<ImageView>(R.id.imageArrowDown).visibility = GONE
        popupView.findViewById<RecyclerView>(R.id.listOptions).visibility = VISIBLE
        popupView.findViewById<Label>(R.id.labelDropDownHint).visibility = GONE
        val dropDownOptionsAdapter = DropDownOptionsAdapter()
        popupView.findViewById<RecyclerView>(R.id.listOptions).adapter = dropDownOptionsAdapter
        popupView.findViewById<RecyclerView>(R.id.listOptions).layoutManager = LinearLayoutManager(popupView.context)
        dropDownOptionsAdapter.listOptions = listOptionsItems
        // Order: the index is stored and redrawn, the listener is told, and dismiss then triggers
        // the arrow reset below.
        dropDownOptionsAdapter.onOptionSelectedIndexListener = fun(index: Int) {
            optionSelectedIndex = index
            onOptionSelectedIndexListener(index)
            popupWindow.dismiss()
        }
        popupWindow.setOnDismissListener {
            findViewById<ImageView>(R.id.imageArrowDown).setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_arrow_down
                )
            )
        }
        popupWindow.showAsDropDown(v)
    }



    private fun renderHint() {
        findViewById<Label>(R.id.labelDropDownHint).setText(dropDownHint)
        renderSelected()
    }

    private fun renderSelected() {
        // Example: with hint "City" and a null index, the main label reads "City" and the small
        // hint is hidden; with index 1 and list [A, B], it reads "B" and "City" shows in the small
        // hint label.
        if (optionSelectedIndex == null) {
            findViewById<Label>(R.id.labelOptionHint).setText(dropDownHint)
            findViewById<Label>(R.id.labelDropDownHint).visibility = GONE
        } else {
            findViewById<Label>(R.id.labelOptionHint).text = listOptionsItems.getOrNull(optionSelectedIndex!!)
            findViewById<Label>(R.id.labelDropDownHint).visibility = VISIBLE
        }
    }

    /**
     * Uses this view's window token to hide the soft keyboard before the popup opens.
     */
    private fun hideKeyboard() {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(this.windowToken, 0)
    }

}

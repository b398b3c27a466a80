/*
 * A vertical search bar that inflates its own layout and connects a custom EditText and a back
 * button to callbacks set by the caller. The keyboard's search action passes the current text to
 * searchListener, and the back button runs buttonBackClick. Focus and the clear callback are
 * forwarded to the same EditText, which each member looks up again by id.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.ixvavio.farmaciasapp.core.R

class SearchableActionBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = R.style.ActionBarStyle
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        orientation = VERTICAL
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.searchable_action_bar, this)

        // Returning false leaves the editor action unconsumed, so the default IME handling still
        // runs after the callback. A null searchListener means the search key does nothing extra.
        this.findViewById<EditText>(R.id.searchableActionBarEditText).getInnerEditText().setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    searchListener?.invoke(this.findViewById<EditText>(R.id.searchableActionBarEditText).getText())
                }
            }
            false
        }

        this.findViewById<EditText>(R.id.searchableActionBarEditText).firstFocus = false
        buttonBack()

    }

    private fun buttonBack() {
        // buttonBackClick is read at click time, so assigning it after construction still takes
        // effect.
        this.findViewById<RelativeLayout>(R.id.buttonBack).setOnClickListener {
            buttonBackClick.invoke()
        }
    }

    fun setClearListener(listener: () -> Unit) {
        this.findViewById<EditText>(R.id.searchableActionBarEditText).clearListener = listener
    }

    fun getText(): String {
        return this.findViewById<EditText>(R.id.searchableActionBarEditText).getText()
    }

    var searchListener: ((query: String) -> Unit)? = null

    var focus = false
        set(value) {
            if (value) {
                this.findViewById<EditText>(R.id.searchableActionBarEditText).getInnerEditText().requestFocus()
            } else {
                this.findViewById<EditText>(R.id.searchableActionBarEditText).getInnerEditText().clearFocus()
            }
            field = value
        }

    var buttonBackClick: () -> Unit = { }

}

/*
 * A singleton function object that scrolls the given NestedScrollView toward the EditText and
 * passes the LinearLayout's current height, in pixels, to scrollToBottomView.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.scrollToBottomView

internal object KeyboardScrollAction : (NestedScrollView, EditText, LinearLayout) -> Unit {
        override fun invoke(
            safeScroll: NestedScrollView,
            safeChange: EditText,
            safeButton: LinearLayout
        ) {
            // If the button section has not been laid out yet, its height is 0.
            safeScroll.scrollToBottomView(safeChange, safeButton.height)
        }
    }

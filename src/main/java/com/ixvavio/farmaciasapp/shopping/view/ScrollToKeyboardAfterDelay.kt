/*
 * Suspending extension on PaymentsFragment that waits 300 ms. Then, on the main thread, it passes
 * the scroll view, the change field and the button section to safeLet together with
 * KeyboardScrollAction.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.safeLet
import com.ixvavio.farmaciasapp.shopping.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Waits briefly, then scrolls the change field into view above the button section
internal suspend fun PaymentsFragment.scrollToKeyboardAfterDelay() {
    // Suspends without blocking and runs on the caller's dispatcher; if the coroutine is cancelled
    // here, no scroll happens.
    delay(300L)
    // View lookups and scrolling need the main thread, whatever dispatcher called this function.
    withContext(Dispatchers.Main) {
        safeLet(
            requireView().findViewById<NestedScrollView>(R.id.scrollView),
            requireView().findViewById<EditText>(R.id.editChange),
            requireView().findViewById<LinearLayout>(R.id.buttonSection),
            KeyboardScrollAction
        )
    }
}

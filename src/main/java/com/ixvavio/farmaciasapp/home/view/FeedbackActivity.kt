/*
 * Shows FeedbackFragment over the whole content area of this Activity.
 */
package com.ixvavio.farmaciasapp.home.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Host of FeedbackFragment (Actions.openFeedback, the menu's EVALUATE item).
 */
class FeedbackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation; after recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, FeedbackFragment()).commit()
        }
    }
}

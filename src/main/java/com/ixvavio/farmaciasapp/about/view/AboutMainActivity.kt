package com.ixvavio.farmaciasapp.about.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixvavio.farmaciasapp.about.R

/**
 * Host of about_nav_graph (Actions.openAbout): AboutFragment, then the contact screen.
 */
class AboutMainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_main)
    }
}

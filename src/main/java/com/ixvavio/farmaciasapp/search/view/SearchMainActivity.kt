/*
 * Hosts the search flow by setting the search navigation graph on the nav container and passing
 * the launching intent's extras to the start destination.
 */
package com.ixvavio.farmaciasapp.search.view

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController

import com.ixvavio.farmaciasapp.search.R

class SearchMainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_main)

        findNavController(R.id.nav_container)
            .setGraph(R.navigation.search_nav_graph,intent.extras)
    }
}

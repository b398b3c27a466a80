/*
 * Hosts the shopping flow: it inflates the layout and sets the navigation graph on nav_container,
 * passing the launching intent's extras as the start destination's arguments.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController

import com.ixvavio.farmaciasapp.shopping.R

class ShoppingMainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_main)
        findNavController(R.id.nav_container).setGraph(R.navigation.shopping_nav_graph, intent.extras)
    }

}

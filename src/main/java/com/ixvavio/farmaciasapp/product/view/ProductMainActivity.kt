/*
 * Hosts the product flow by loading the product navigation graph into the layout's navigation
 * container.
 */
package com.ixvavio.farmaciasapp.product.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import com.ixvavio.farmaciasapp.product.R

class ProductMainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_main)
        // This lookup needs the container that setContentView just inflated, so the order cannot
        // be swapped.
        val navController = findNavController(R.id.nav_container)
        val navGraph = R.navigation.product_nav_graph
        // The launching intent's extras become the start destination's arguments.
        navController.setGraph(navGraph, intent.extras)
    }
}

package com.ixvavio.farmaciasapp.order.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import com.ixvavio.farmaciasapp.order.R

class OrdersMainActivity : AppCompatActivity() {

    // Set when the screen was opened straight on one order: back then closes the screen instead
    // of returning to the order list.
    private var finishOnBack = false

    fun setFinish(finish: Boolean) {
        finishOnBack = finish
    }

    override fun onBackPressed() {
        if (finishOnBack) finish() else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orders_main)


        // Must follow setContentView, which provides nav_container.
        val controller = this.findNavController(R.id.nav_container)
        val orders_nav_graph = R.navigation.orders_nav_graph

        // The intent extras become the start destination's arguments.
        controller.setGraph(orders_nav_graph, intent.extras)
    }
}

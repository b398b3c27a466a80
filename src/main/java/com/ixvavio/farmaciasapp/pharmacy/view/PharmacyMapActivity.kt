package com.ixvavio.farmaciasapp.pharmacy.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import com.ixvavio.farmaciasapp.pharmacy.R

/**
 * Host of Actions.openPharmacyMap: pharmacy_nav_graph started at the map, the intent extras
 * (pharmacyName, pharmacyAddress, lat, lng) being its arguments.
 */
class PharmacyMapActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pharmacy_main)

        val navigationController = findNavController(R.id.nav_container)
        val graph = navigationController.navInflater.inflate(R.navigation.pharmacy_nav_graph)
        graph.setStartDestination(R.id.pharmacyMapFragment2)
        navigationController.setGraph(graph, intent.extras)
    }
}

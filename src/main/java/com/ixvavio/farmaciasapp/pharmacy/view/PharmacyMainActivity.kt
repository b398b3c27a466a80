/*
 * Hosts the pharmacy navigation graph and passes it the extras the activity was started with.
 */
package com.ixvavio.farmaciasapp.pharmacy.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import com.ixvavio.farmaciasapp.pharmacy.R

class PharmacyMainActivity : AppCompatActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pharmacy_main)

        val navigationController = findNavController(R.id.nav_container)
        // The intent's extras become the start destination's arguments, so the launcher's values
        // reach the first screen.
        navigationController.setGraph(R.navigation.pharmacy_nav_graph, intent.extras)
    }
}

/*
 * Hosts the wallet navigation graph, started with the launching intent's extras as
 * start-destination arguments.
 */
package com.ixvavio.farmaciasapp.wallet.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import com.ixvavio.farmaciasapp.wallet.R

class WalletMainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_main)
        // Runs after setContentView, since the lookup needs nav_container in the inflated layout.
        val navController = findNavController(R.id.nav_container)
        navController.setGraph(R.navigation.wallet_nav_graph, intent.extras)
    }
}

/*
 * Hosts the notification navigation graph in nav_container and passes the launching intent's
 * extras as arguments to the graph's start destination.
 */
package com.ixvavio.farmaciasapp.notification.view

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController

import com.ixvavio.farmaciasapp.notification.R

class NotificationsMainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications_main)

        findNavController(R.id.nav_container)
            .setGraph(R.navigation.notification_nav_graph, intent.extras)
    }

}

package com.ixvavio.farmaciasapp.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.ixvavio.farmaciasapp.R
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.squareup.picasso.Picasso

class StoreUpdateActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_store_update)
        Picasso.get().load(R.drawable.ic_update_app_screen).into(findViewById<ImageView>(R.id.imageUpdate))
        findViewById<PrimaryButton>(R.id.btnUpdateApp).setOnClickListener {
            goToStore()
        }
        findViewById<ImageView>(R.id.imageUpdate).setOnClickListener {
            goToStore()
        }
    }

    private fun goToStore() {
        // The id is fixed here rather than read from the running app's packageName.
        val appPackageName = "com.ixvavio.farmaciasapp"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
    }
}

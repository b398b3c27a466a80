package com.ixvavio.farmaciasapp.address.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixvavio.farmaciasapp.address.R

/**
 * Host of the address graph that Actions.openAddress opens. The screens read the SMART_ACTION and
 * DEEPLINK extras from this activity's intent and hand them on to home.
 */
class AddressMainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)
    }
}

package com.ixvavio.farmaciasapp.core.view

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.viewModel.NoInternetViewModel

/**
 * Shown when the server cannot be reached. Trying again goes home when a delivery address is
 * saved, else to sign-in, as the splash screen does.
 */
class NoInternetActivity : AppCompatActivity() {

    private val viewModel: NoInternetViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_internet)
        viewModel.state.userAndAddress.observe(this, Observer { (_, address) ->
            startActivity(if (address != null) Actions.openHome(this) else Actions.openSignIn(this))
            finish()
        })
        findViewById<PrimaryButton>(R.id.buttonNoInternetRetry).setOnClickListener {
            viewModel.getCurrentUserAndAddress()
        }
    }
}

/*
 * Shows the sign-in layout and, on demand, routes the user onward based on a delivery address
 * fetched through a lifecycle-scoped view model. goToAddress depends on onCreate having run first,
 * because it uses the lateinit view model set up there.
 */
package com.ixvavio.farmaciasapp.signin.view

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.signin.R
import com.ixvavio.farmaciasapp.signIn.viewModel.SignInMainViewModel

class SigninMainActivity : AppCompatActivity() {

    private lateinit var signinMainViewModel: SignInMainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signin_main)
        setupViewModel()
    }

    private fun setupViewModel() {
        // The provider returns the same instance across configuration changes such as rotation.
        signinMainViewModel = ViewModelProviders.of(this).get(SignInMainViewModel::class.java)
    }

    fun goToAddress() {
        signinMainViewModel.getDeliveryAddress { address ->
            if(address != null) {
                startActivity(Actions.openHome(this))
            }else{
                startActivity(
                    Actions.openAddress(
                        this
                    )
                )
            }
        }
    }
}

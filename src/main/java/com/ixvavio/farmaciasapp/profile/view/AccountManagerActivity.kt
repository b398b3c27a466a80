/*
 * Screen with one button that asks ProfileViewModel to delete the account. It passes a callback
 * that opens sign-in with clearTask set.
 */
package com.ixvavio.farmaciasapp.profile.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.ui.ActionBarTop
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.profile.R
import com.ixvavio.farmaciasapp.profile.viewModel.ProfileViewModel

/**
 * Account removal (Actions.openAccountManager, the menu's DELETE_ACCOUNT item). The server keeps
 * the account until its removal date, so signing in again offers to revoke it
 * (RevokeAccountRemovalFragment); the session ends here.
 */
class AccountManagerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_manager)
        val profileViewModel = ViewModelProvider(this)[ProfileViewModel::class.java]
        // Loading and errors of the delete request show through the shared observers, which are
        // registered before any click can start it.
        profileViewModel.state.loading.observe(this, loadingObserver(R.id.loading_view))
        profileViewModel.state.exception.observe(this, errorObserver())

        findViewById<ActionBarTop>(R.id.actionBarAccountManager).apply {
            title = getString(R.string.label_delete_account)
            arrowBack = { finish() }
        }
        findViewById<PrimaryButton>(R.id.buttonDeleteAccount).setOnClickListener {
            // When sign-in opens is left to the view model, which decides when to call the
            // callback; each click starts another request.
            profileViewModel.deleteAccount { startActivity(Actions.openSignIn(this, clearTask = true)) }
        }
    }
}

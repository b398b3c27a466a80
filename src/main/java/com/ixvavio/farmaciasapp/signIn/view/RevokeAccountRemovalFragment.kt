/*
 * Shows the screen where a user whose account is pending removal can restore it or give up and
 * sign out. It shares SignInMainViewModel with the host activity. onCreate registers observers for
 * loading, errors and the user. onViewCreated then requests the user, and the result fills the
 * overview text. Restoring runs revokeAccountRemoval, caches the user and then moves to the
 * address step. Cancelling logs out and reopens sign-in on a cleared task.
 */
package com.ixvavio.farmaciasapp.signIn.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope

import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.ui.DefaultButton
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.finish
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.core.ui.toSpanned
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.signIn.R
import com.ixvavio.farmaciasapp.signIn.viewModel.SignInMainViewModel

import kotlinx.coroutines.launch

class RevokeAccountRemovalFragment : Fragment() {

    /**
     * Assigned in setupViewModel during onCreate, so every later callback can use it.
     */
    private lateinit var parentViewModel: SignInMainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupViewModel()
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_revoke_account_removal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupActionBar(
            titleRes = R.string.title_revoke_account_removal,
            backListener = { finish() },
        )
        // The reply arrives through state.user, which onUser renders. setupUi runs in the same
        // pass, so the buttons work before the user has loaded.
        parentViewModel.getUser()
        setupUi()
    }

    private fun setupViewModel(){
        // Scoped to the activity rather than the fragment, so this screen reads and changes the
        // same state as the host and its other fragments.
        activity?.let {
            parentViewModel = ViewModelProviders.of(it).get(
                SignInMainViewModel::class.java
            )
        }
        // Observers use the fragment as lifecycle owner, so updates stop once it is destroyed.
        parentViewModel.state.loading.observe(this, loadingObserver(R.id.loading_view))
        parentViewModel.state.exception.observe(this, errorObserver())

        parentViewModel.state.user.observe(this){
            onUser(it)
        }
    }

    private fun setupUi(){
        // The view is non-null here because setupUi is only called from onViewCreated.
        view!!.findViewById<PrimaryButton>(R.id.buttonRevokeAccountRemoval).setOnClickListener {
            parentViewModel.revokeAccountRemoval {
                onAccountRestored()
            }
        }
        view!!.findViewById<DefaultButton>(R.id.buttonCancel).setOnClickListener {
            onCancel()
        }
    }

    private fun onAccountRestored() {
        lifecycleScope.launch {
            // Navigation waits until the cache save completes. The cast requires the host to be
            // OnboardingActivity.
            parentViewModel.saveUserToCache {
                (activity as OnboardingActivity).goToAddress()
            }
        }
    }

    private fun onCancel() {
        parentViewModel.logout {
            // If the fragment has detached by the time logout finishes, no sign-in screen is
            // opened.
            context?.let {
                startActivity(
                    Actions.openSignIn(
                        context = it,
                        clearTask = true
                    )
                )
            }
        }
    }

    private fun onUser(user: User?) {
        // A null user or a null day count shows "XX" in the message. The formatted string is
        // converted to a Spanned so its markup renders.
        view!!.findViewById<Label>(R.id.labelRevokeAccountRemovalOverview).text = getString(
            R.string.label_revoke_account_removal_overview,
            user?.daysForPermanentRemoval?:"XX"
        ).toSpanned()
    }
}

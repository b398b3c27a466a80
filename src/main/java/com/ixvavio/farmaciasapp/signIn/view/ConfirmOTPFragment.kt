/*
 * Screen where the user types the one-time code sent for an email and is then routed to the next
 * sign-in step. It shares the activity-scoped SignInMainViewModel: the confirm button passes the
 * argument email and typed code to confirmOTP, and a user arriving on state.user decides where to
 * go. The view model must be fetched in onCreate, before any observer is registered. Phone
 * verification runs in a dialog, and its outcome returns through the fragment result keys handled
 * in setupFragmentListener.
 */
package com.ixvavio.farmaciasapp.signIn.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.ixvavio.farmaciasapp.core.base.BaseFragment
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.finish
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.core.ui.toSpanned
import com.ixvavio.farmaciasapp.core.ui.verifyNumberCharacters
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl
import com.ixvavio.farmaciasapp.signIn.R
import com.ixvavio.farmaciasapp.signIn.viewModel.SignInMainViewModel

class ConfirmOTPFragment : BaseFragment() {
    private lateinit var parentViewModel: SignInMainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onDestroy() {
        // The view model outlives this fragment, and LiveData replays its last value to new
        // observers, so a stale user left here would immediately re-trigger navigation in a later
        // instance of this screen.
        parentViewModel.state.user.value = null
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_confirm_otp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The button starts disabled; the input wiring in setupUi receives the button.
        requireView().findViewById<PrimaryButton>(R.id.buttonConfirmOTP).isEnabled = false
        setupUi()
        setupFragmentListener()
    }

    private fun setupViewModel() {
        activity?.let {
            parentViewModel = ViewModelProviders.of(it).get(SignInMainViewModel::class.java)
        }
        parentViewModel.state.loading.observe(this, loadingObserver(this, R.id.loading_view))
        parentViewModel.state.exception.observe(this, errorObserver(this))
        parentViewModel.state.user.observe(this, userObserver())
    }

    private fun setupFragmentListener() {
        // These keys must match the ones passed to SMSValidationPhoneInsertDialog in userObserver.
        // On success the current user is read again from state, and on cancel the screen pops
        // back.
        setFragmentResultListener(this, "SignupFragment_Success") { _, _ ->
            parentViewModel.state.user.value?.let {
                goToAddress(it.email)
            }
        }
        setFragmentResultListener(
            this,
            "SignupFragment_Cancel"
        ) { _, _ ->
            findNavController().popBackStack()
        }
    }

    private fun userObserver(): Observer<User?> {
        // A null user, such as the one set in onDestroy, is ignored. Each non-null user logs
        // CODE_CONFIRMED before routing.
        return Observer {
            it?.let { user ->
                (activity as OnboardingActivity).sendFirebaseEvent(
                    AnalyticsRepositoryImpl.FirebaseLoginInternalEvents.CODE_CONFIRMED.key,
                    user.email
                )
                // Branch order matters. For example, with name and cpf present, phoneVerified null
                // and status "ACTIVE", the user gets the SMS dialog, because null is not true.
                // With phoneVerified true and status "BLOCKED", the user goes to the
                // revoke-account-removal screen, as does any user whose status is not "ACTIVE".
                when {
                    user.name.isNullOrEmpty() || user.cpf.isNullOrEmpty() -> findNavController().safeNavigation(
                        R.id.action_confirmOTPFragment_to_signupFragment
                    )
                    user.phoneVerified != true && user.status == "ACTIVE" -> {
                        activity?.let {
                            val manager = it.supportFragmentManager
                            val dialogFragment = SMSValidationPhoneInsertDialog.newInstance(
                                user.phone,
                                "SignupFragment_Success",
                                "SignupFragment_Cancel"
                            )
                            dialogFragment.show(manager, dialogFragment.tag)
                        }
                    }
                    user.status == "ACTIVE" -> goToAddress(user.email)
                    else -> findNavController().safeNavigation(
                        R.id.action_confirmOTPFragment_to_revokeAccountRemovalFragment
                    )
                }
            }
        }
    }

    /**
     * Requires the host activity to be OnboardingActivity. It logs the LOGIN_EMAIL event, then
     * records the sign-in through the view model, then hands navigation to the activity.
     */
    private fun goToAddress(email: String) {
        (activity as OnboardingActivity).sendFirebaseEvent(
            AnalyticsRepositoryImpl.FirebaseLoginInternalEvents.LOGIN_EMAIL.key,
            email
        )
        parentViewModel.logSignIn(email)
        (activity as OnboardingActivity).goToAddress()
    }

    private fun setupUi() {
        val editText = requireView().findViewById<EditText>(R.id.editOTP)
        val button = requireView().findViewById<PrimaryButton>(R.id.buttonConfirmOTP)
        editText.verifyNumberCharacters(button)
        // Null when the fragment has no arguments; the click handler below then does nothing.
        val email = arguments?.let { ConfirmOTPFragmentArgs.fromBundle(it).email }
        val labelOTPSentOverview = requireView().findViewById<Label>(R.id.labelOTPSentOverview)
        labelOTPSentOverview.text = getString(R.string.label_otp_sent_overview, email).toSpanned()
        // The back arrow calls finish() rather than popping the nav stack.
        requireView().findViewById<ImageView>(R.id.arrowBack).setOnClickListener {
            finish()
        }

        requireView().findViewById<PrimaryButton>(R.id.buttonConfirmOTP).setOnClickListener {
            email?.let {
                parentViewModel.confirmOTP(
                    email,
                    requireView().findViewById<EditText>(R.id.editOTP).text
                )
            }
        }
    }
}

/*
 * Sign-in screen that offers four routes: email OTP, Google, Facebook, or continuing as a guest.
 * For email, a valid address triggers an OTP request, and the otpSent emission navigates to OTP
 * confirmation with that email. Signed-in users arrive through the user LiveData, whose observer
 * routes them by profile completeness, status and phone verification. An active user whose phone
 * is unverified first goes through SMSValidationPhoneInsertDialog, whose "SignInFragment_Success"
 * result brings them back to goToAddress. The signInMethod value is written both here and to the
 * activity's view model, and it decides which analytics event goToAddress sends.
 */
package com.ixvavio.farmaciasapp.signIn.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.SocialButtons
import com.ixvavio.farmaciasapp.core.ui.TextLink
import com.ixvavio.farmaciasapp.core.ui.addAfterTextChanged
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.core.utils.isValidEmail
import com.ixvavio.farmaciasapp.core.view.SocialLoginFragment
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl
import com.ixvavio.farmaciasapp.signIn.R
import com.ixvavio.farmaciasapp.signIn.viewModel.SignInViewModel

class SignInFragment : SocialLoginFragment() {
    private lateinit var signInViewModel: SignInViewModel
    /**
     * Values used here are 1 for email OTP, 2 for Google and 3 for Facebook; 0 means none chosen
     * yet.
     */
    private var signInMethod: Int = 0

    /**
     * This requires the host activity to be OnboardingActivity; the cast throws otherwise.
     */
    private fun setSignInMethod(signInMethod: Int) {
        (activity as OnboardingActivity).signInMainViewModel.state.signInMethod.setValue(
            signInMethod
        )
        this.signInMethod = signInMethod
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sign_in, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SocialButtons>(R.id.layoutLoginSocials).socialLoginFragment = this
        setupButtonRequestOTP()
        setupButtonContinueAsGuest()
        // This key matches the one passed to SMSValidationPhoneInsertDialog in userObserver.
        setupFragmentListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onResume() {
        super.onResume()

    }

    private fun setupButtonContinueAsGuest() {
        // view!! is valid here because this method is only called from onViewCreated.
        view!!.findViewById<TextLink>(R.id.buttonContinueAsGuest).setOnClickListener {
            (activity as OnboardingActivity).goToAddress()
        }
    }

    override fun onFacebookLogin(token: String, userChecked: Boolean) {
        signInViewModel.signInWithFacebook(token)
        // The method is recorded so goToAddress can pick the Facebook analytics event once the
        // user arrives.
        setSignInMethod(3)
    }

    override fun onGoogleLogin(token: String, userChecked: Boolean) {
        signInViewModel.signInWithGoogle(token)
        setSignInMethod(2)
    }

    private fun setupButtonRequestOTP() {
        // Any edit to the field clears a previous invalid-email error.
        view!!.findViewById<EditText>(R.id.editEmail).addAfterTextChanged {
            view?.findViewById<EditText>(R.id.editEmail)?.setError(null)
        }

        view!!.findViewById<PrimaryButton>(R.id.buttonRequestOTP).setOnClickListener {
            // The text is trimmed before validation, so surrounding spaces do not cause a
            // rejection. otpSentObserver later re-reads the same trimmed text for the navigation
            // argument.
            val email = view!!.findViewById<EditText>(R.id.editEmail).text.trim().toString()

            if (email.isValidEmail()) {
                // Method 1 makes goToAddress send no analytics event, but navigation still
                // happens.
                setSignInMethod(1)
                signInViewModel.requestEmailOTP(email)
            } else {
                view!!.findViewById<EditText>(R.id.editEmail).setError(
                    context?.getString(R.string.error_email_invalid)
                )
            }
        }
    }

    private fun setupViewModel() {
        signInViewModel = ViewModelProviders.of(this).get(SignInViewModel::class.java)
        signInViewModel.state.loading.observe(this, loadingObserver(R.id.loading_view))
        signInViewModel.state.exception.observe(this, errorObserver())
        signInViewModel.state.user.observe(this, userObserver())
        signInViewModel.state.otpSent.observe(this, otpSentObserver())
    }

    private fun setupFragmentListener() {
        setFragmentResultListener("SignInFragment_Success") { _, _ ->
            signInViewModel.state.user.value?.let {
                goToAddress(it.email)
            }
        }
    }

    private fun userObserver(): Observer<User?> {
        return Observer {
            if (it != null) {
                // A missing name or cpf sends the user to signup, whatever their status or phone
                // state.
                if (it.name.isNullOrEmpty() || it.cpf.isNullOrEmpty()) {
                    findNavController().safeNavigation(R.id.action_signInFragment_to_signupFragment)
                } else {
                    // Worked cases: phoneVerified true with status ACTIVE goes to address. Any
                    // status other than ACTIVE goes to the account-removal revoke screen, whatever
                    // phoneVerified is. ACTIVE with phoneVerified false or null falls through to
                    // the SMS dialog.
                    if (it.phoneVerified == true || it.status != "ACTIVE") {
                        if (it.status == "ACTIVE") {
                            goToAddress(it.email)
                        } else {
                            findNavController().safeNavigation(R.id.action_signInFragment_to_revokeAccountRemovalFragment)
                        }
                    } else {
                        // The dialog is shown on the activity's fragment manager with the phone
                        // number and the result key watched by setupFragmentListener.
                        activity?.supportFragmentManager?.let { manager ->
                            SMSValidationPhoneInsertDialog.newInstance(
                                it.phone,
                                "SignInFragment_Success",
                                ""
                            )
                                .run {
                                    show(manager, tag)
                                }
                        }

                    }
                }
            }
        }
    }

    /**
     * The emitted value carries no data; any emission triggers navigation, and the email is taken
     * from the field at that moment.
     */
    private fun otpSentObserver(): Observer<Void?> {
        return Observer {
            findNavController().safeNavigation(
                SignInFragmentDirections.actionSignInFragmentToConfirmOTPFragment(
                    view!!.findViewById<EditText>(
                        R.id.editEmail
                    ).text.trim().toString()
                )
            )
        }
    }

    private fun goToAddress(email: String) {
        val activity = activity as OnboardingActivity
        // Worked example: signInMethod 2 maps to the LOGIN_GOOGLE key, which is sent with the
        // email. Values 0 and 1 give null, so no event is sent.
        val event = when (signInMethod) {
            2 -> AnalyticsRepositoryImpl.FirebaseLoginInternalEvents.LOGIN_GOOGLE.key
            3 -> AnalyticsRepositoryImpl.FirebaseLoginInternalEvents.LOGIN_FACEBOOK.key
            else -> null
        }

        event?.let {
            activity.sendFirebaseEvent(it, email)
        }

        activity.goToAddress()
    }

}

/*
 * Runs the email-entry step of sign-in. Typed text goes to ValidEmailViewModel through
 * onEmailChanged, the button calls checkEmailAvaiable, and Facebook or Google tokens go to the
 * view model's sign-in methods. The view model's state LiveData then drive the screen: loading and
 * errors use shared observers, a validEmail result navigates onward with the current email, and a
 * user value calls the activity's goToAddress. Observers are registered in onCreate with the
 * fragment, not its view, as lifecycle owner. A global layout listener reruns updateStateButtons,
 * so the buttons follow the keyboard.
 */
package com.ixvavio.farmaciasapp.signin.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.SocialButtons
import com.ixvavio.farmaciasapp.core.ui.addAfterTextChanged
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.hideKeyboard
import com.ixvavio.farmaciasapp.core.ui.isKeyboardOpen
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.core.view.SocialLoginFragment
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.signin.R
import com.ixvavio.farmaciasapp.signin.viewModel.ValidEmailViewModel

class ValidEmailFragment : SocialLoginFragment() {

    private lateinit var validEmailViewModel: ValidEmailViewModel

    /**
     * Created once per fragment, so the same instance that is added in onViewCreated can be passed
     * for removal.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { updateStateButtons() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_valid_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar(R.string.title_enter)
        setupEmailListener()
        setupValidEmailButton()
        // The social buttons hold this fragment as their SocialLoginFragment; onFacebookLogin and
        // onGoogleLogin below forward the received tokens.
        requireView().findViewById<SocialButtons>(R.id.layoutLoginSocials).socialLoginFragment =
            this

        // Opening or closing the keyboard changes the layout and fires the listener, so visibility
        // is recomputed even when the email text has not changed.
        view.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onDestroyView() {
        // The view may already be out of the window here; the listener sits on the window's observer.
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        super.onDestroyView()
    }

    private fun setupViewModel() {
        validEmailViewModel = ViewModelProviders.of(this).get(ValidEmailViewModel::class.java)
        validEmailViewModel.state.loading.observe(
            this,
            loadingObserver(this, R.id.loading_view)
        )
        validEmailViewModel.state.exception.observe(this, errorObserver(this))
        // Every email change recomputes the button's enabled state and visibility.
        validEmailViewModel.state.email.observe(
            this,
            Observer { updateStateButtons() }
        )
        validEmailViewModel.state.user.observe(this, userObserver())
        validEmailViewModel.state.validEmail.observe(this, validEmailObserver())
    }

    private fun validEmailObserver(): Observer<Boolean> {
        return Observer {
            // The validEmail result is ignored while no email value exists. Otherwise true
            // navigates to signup and false to sign-in with email, both carrying that email.
            validEmailViewModel.state.email.value?.let { email ->
                hideKeyboard()
                if (it) {
                    findNavController().navigate(
                        ValidEmailFragmentDirections.actionValidEmailFragmentToSignupFragment(
                            email
                        )
                    )
                } else {
                    findNavController().navigate(
                        ValidEmailFragmentDirections.actionValidEmailFragmentToSignInWithEmailFragment(
                            email
                        )
                    )
                }
            }
        }
    }

    private fun userObserver(): Observer<User?> {
        return Observer {
            // A null context means the fragment is detached, so the activity call is skipped.
            if (context != null) {
                (activity as SigninMainActivity).goToAddress()
            }
        }
    }

    private fun setupValidEmailButton() {
        requireView().findViewById<PrimaryButton>(R.id.buttonValidEmail).setOnClickListener {
            validEmailViewModel.checkEmailAvaiable()
        }
    }

    private fun setupEmailListener() {
        requireView().findViewById<EditText>(R.id.editEmail).addAfterTextChanged {
            validEmailViewModel.onEmailChanged(it)
        }
    }

    private fun updateStateButtons() {
        // Returns early when the button is absent from the layout, or the view is already gone.
        if (view?.findViewById<PrimaryButton>(R.id.buttonValidEmail) == null) {
            return
        }

        val email = validEmailViewModel.state.email.value?.isNotEmpty() == true
        val contentIsNotEmpty = email
        requireView().findViewById<PrimaryButton>(R.id.buttonValidEmail).isEnabled =
            contentIsNotEmpty

        val keyboardOpen = isKeyboardOpen()
        // Empty email with the keyboard open shows a disabled button and hides the socials. Empty
        // email with the keyboard closed hides the button and shows the socials. A non-empty email
        // always shows the enabled button.
        if (contentIsNotEmpty || keyboardOpen) {
            requireView().findViewById<PrimaryButton>(R.id.buttonValidEmail).visibility = View.VISIBLE
            requireView().findViewById<SocialButtons>(R.id.layoutLoginSocials).visibility = View.GONE;
        } else {
            requireView().findViewById<PrimaryButton>(R.id.buttonValidEmail).visibility = View.GONE
            requireView().findViewById<SocialButtons>(R.id.layoutLoginSocials).visibility = View.VISIBLE;
        }
    }

    /**
     * Tokens are passed through unchanged; any result arrives through the state observers set up
     * in setupViewModel.
     */
    override fun onFacebookLogin(token: String) {
        validEmailViewModel.signInWithFacebook(token)
    }

    override fun onGoogleLogin(token: String) {
        validEmailViewModel.signInWithGoogle(token)
    }
}

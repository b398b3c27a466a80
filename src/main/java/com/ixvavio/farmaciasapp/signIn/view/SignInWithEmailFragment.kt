/*
 * Signs a user in with a password for an email passed in navigation arguments, or with Facebook or
 * Google, through a SignInWithEmailViewModel. The view model is created and observed in onCreate,
 * before any view exists; onViewCreated then pushes the email argument into it and wires up the
 * password field, buttons and layout listener. The view model's state LiveData fill the welcome
 * label, show the recovery message and move to the next screen once a user arrives. Its password
 * value, together with the keyboard state, decides whether the login button or the social buttons
 * are shown. The social buttons report back through onFacebookLogin and onGoogleLogin.
 */
package com.ixvavio.farmaciasapp.signin.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.ixvavio.farmaciasapp.core.ui.EditPassword
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.SocialButtons
import com.ixvavio.farmaciasapp.core.ui.TextLink
import com.ixvavio.farmaciasapp.core.ui.addAfterTextChanged
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.isKeyboardOpen
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.core.ui.showMessage
import com.ixvavio.farmaciasapp.core.ui.toSpanned
import com.ixvavio.farmaciasapp.core.view.SocialLoginFragment
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.signin.R
import com.ixvavio.farmaciasapp.signin.viewModel.SignInWithEmailViewModel

class SignInWithEmailFragment : SocialLoginFragment() {

    private lateinit var signInWithEmailViewModel: SignInWithEmailViewModel

    /**
     * Kept as one stored instance so the same object can be passed to both add and remove.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { updateStateButtons() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated, because the setup steps there use the lateinit view
        // model.
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sign_in_with_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar(R.string.title_enter)
        setupInitData()
        setupPasswordListener()
        setupLoginButton()
        setupButtonRecoverPassword()

        requireView().findViewById<SocialButtons>(R.id.layoutLoginSocials)
            .socialLoginFragment = this

        // Reruns the button check after every layout pass, such as when the window is resized, not
        // only when the password changes.
        view.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onDestroyView() {
        // The view may already be out of the window here; the listener sits on the window's observer.
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        super.onDestroyView()
    }

    private fun setupButtonRecoverPassword() {
        requireView().findViewById<TextLink>(R.id.buttonRecoverPassword)
            .setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                signInWithEmailViewModel.recoverPassword()
            }
        })
    }

    private fun setupLoginButton() {
        requireView().findViewById<PrimaryButton>(R.id.buttonLogin)
            .setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                signInWithEmailViewModel.loginWithEmail()
            }
        })
    }

    private fun setupInitData() {
        arguments?.let {
            // fromBundle throws IllegalArgumentException if the email is missing or null; without
            // any arguments the view model gets no email here.
            val args = SignInWithEmailFragmentArgs.fromBundle(it)
            signInWithEmailViewModel.onEmailChanged(args.email)
        }
    }

    private fun setupViewModel() {
        signInWithEmailViewModel =
            ViewModelProviders.of(this).get(SignInWithEmailViewModel::class.java)

        signInWithEmailViewModel.state.email.observe(this, emailObserver())
        // Any change to the stored password, including from onPasswordChanged, re-evaluates which
        // buttons are shown.
        signInWithEmailViewModel.state.password.observe(this, object : Observer<String?> {
            override fun onChanged(t: String?) {
                updateStateButtons()
            }
        })
        // The observer ignores the value, so every emission, including null, navigates on; the
        // host activity must be a SigninMainActivity or the cast throws.
        signInWithEmailViewModel.state.user.observe(this, userObserver())
        signInWithEmailViewModel.state.passwordRecovered.observe(this, passwordRecoveredObserver())
        signInWithEmailViewModel.state.loading.observe(this, loadingObserver(R.id.loading_view))
        signInWithEmailViewModel.state.exception.observe(this, errorObserver())
    }

    private fun passwordRecoveredObserver() = object : Observer<Boolean?> {
        override fun onChanged(t: Boolean?) {
            // Null and false are treated alike, so only an explicit true shows the dialog.
            if (t == true) {
                showMessage(
                    R.string.title_recover_password_dialog,
                    R.string.message_recover_password_dialog
                )
            }
        }

    }

    private fun emailObserver() = object : Observer<String?> {
        override fun onChanged(t: String?) {
            // The email, possibly null, is formatted into label_welcome_back and then passed
            // through toSpanned before it is shown.
            requireView().findViewById<Label>(R.id.labelWelcomeEmail)
                .text = getString(R.string.label_welcome_back, t).toSpanned()
        }
    }

    private fun userObserver() = object : Observer<User?> {
        override fun onChanged(t: User?) {
            (activity as SigninMainActivity).goToAddress()
        }

    }

    private fun setupPasswordListener() {
        // Each text change goes to the view model, whose password LiveData then triggers
        // updateStateButtons.
        requireView().findViewById<EditPassword>(R.id.editPassword)
            .addAfterTextChanged { password: String ->
                signInWithEmailViewModel.onPasswordChanged(password)
            }
    }

    private fun updateStateButtons() {
        // Leave early when the current layout has no login button, or the view is already gone.
        view?.findViewById<PrimaryButton>(R.id.buttonLogin) ?: return
        val password = signInWithEmailViewModel.state.password.value
        val keyboardOpen = isKeyboardOpen()
        // Null gives false, an empty string gives false, and "a" gives true.
        val enabled = password?.let { return@let it.length > 0 } ?: false
        requireView().findViewById<PrimaryButton>(R.id.buttonLogin).isEnabled = enabled

        // Social login buttons replace the login button only while no password is typed and the keyboard is closed
        if (enabled || keyboardOpen) {
            requireView().findViewById<PrimaryButton>(R.id.buttonLogin).visibility =
                View.VISIBLE
            requireView().findViewById<SocialButtons>(R.id.layoutLoginSocials).visibility =
                View.GONE
        } else {
            requireView().findViewById<PrimaryButton>(R.id.buttonLogin).visibility =
                View.GONE
            requireView().findViewById<SocialButtons>(R.id.layoutLoginSocials).visibility =
                View.VISIBLE
        }
    }

    /**
     * Tokens come from the social login flow of the SocialLoginFragment base and go straight to
     * the view model.
     */
    override fun onFacebookLogin(token: String) {
        signInWithEmailViewModel.signInWithFacebook(token)
    }

    override fun onGoogleLogin(token: String) {
        signInWithEmailViewModel.signInWithGoogle(token)
    }
}

/*
 * Offers click listeners that start a Facebook or Google sign-in and pass the resulting token to
 * an overridable hook. The two-argument hooks default to calling the one-argument hooks, so a
 * subclass overrides whichever form it needs.
 */
package com.ixvavio.farmaciasapp.core.view

import android.view.View
import androidx.fragment.app.Fragment
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn

/**
 * Base of the screens that show SocialButtons. A Facebook or Google sign-in hands its token to
 * onFacebookLogin / onGoogleLogin; subclasses override either form.
 */
open class SocialLoginFragment : Fragment() {

    /**
     * A new callback is registered on every click, before the login starts.
     */
    fun onFacebookClickListener(): View.OnClickListener? = View.OnClickListener {
        LoginManager.getInstance().registerCallback(null, object : FacebookCallback<LoginResult> {
            // Success passes the access token with userChecked true; cancel and error do nothing.
            override fun onSuccess(result: LoginResult) = onFacebookLogin(result.accessToken.token, true)
            override fun onCancel() {}
            override fun onError(error: FacebookException) {}
        })
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("email"))
    }

    fun onGoogleClickListener(): View.OnClickListener? = View.OnClickListener {
        // Only an account with a non-null ID token reaches onGoogleLogin.
        GoogleSignIn.getClient(requireContext()).signIn { account ->
            account.idToken?.let { onGoogleLogin(it, true) }
        }
    }

    open fun onFacebookLogin(token: String) {}

    open fun onGoogleLogin(token: String) {}

    /**
     * Drops the flag and calls the one-argument form, so overriding only that form still receives
     * tokens.
     */
    open fun onFacebookLogin(token: String, userChecked: Boolean) = onFacebookLogin(token)

    open fun onGoogleLogin(token: String, userChecked: Boolean) = onGoogleLogin(token)
}

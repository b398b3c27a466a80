// Stand-in for the Facebook Login SDK (not served here). There is no Facebook app or web login on
// this machine: logging in picks the fixed test account and reports the token
// "facebook:<e-mail>", which the backend replacement maps to that account.
package com.facebook.login

import androidx.fragment.app.Fragment
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {

    private var callback: FacebookCallback<LoginResult>? = null

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }

    fun logInWithReadPermissions(fragment: Fragment, permissions: Collection<String>) {
        val token = AccessToken(
            "facebook:$TEST_ACCOUNT", "farmaciasapp", TEST_ACCOUNT, permissions, null, null, null, null, null, null
        )
        callback?.onSuccess(LoginResult(token))
    }

    companion object {
        const val TEST_ACCOUNT = "cliente@exemplo.com"
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

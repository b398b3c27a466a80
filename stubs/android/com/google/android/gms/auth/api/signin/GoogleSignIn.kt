// Stand-in for Google Sign-In (play-services-auth, not served here). There are no Google accounts
// on this machine: signing in picks the fixed test account, whose ID token "google:<e-mail>" the
// backend replacement maps to that account.
package com.google.android.gms.auth.api.signin

import android.content.Context

class GoogleSignInAccount(val email: String?, val idToken: String?)

class GoogleSignInClient internal constructor() {
    fun signIn(onSignedIn: (GoogleSignInAccount) -> Unit) =
        onSignedIn(GoogleSignInAccount(TEST_ACCOUNT, "google:$TEST_ACCOUNT"))
}

object GoogleSignIn {
    fun getClient(context: Context) = GoogleSignInClient()
}

private const val TEST_ACCOUNT = "cliente@exemplo.com"

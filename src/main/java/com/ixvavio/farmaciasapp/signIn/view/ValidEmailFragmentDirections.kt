/*
 * Builds the two navigation actions out of the email screen. Each private data class pairs one
 * action id with a Bundle that holds the email under "email", the same key SignupFragmentArgs
 * reads. Callers only see NavDirections returned by the companion factories, and the private
 * constructor prevents instances of the outer class.
 */
package com.ixvavio.farmaciasapp.signin.view

import android.os.Bundle
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.signin.R

class ValidEmailFragmentDirections private constructor() {
  private data class ActionValidEmailFragmentToSignupFragment(
    val email: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_validEmailFragment_to_signupFragment

    /**
     * Being a getter, it builds a new Bundle on every access.
     */
    override val arguments: Bundle get() {
        val result = Bundle()
        result.putString("email", this.email)
        return result
    }
  }

  private data class ActionValidEmailFragmentToSignInWithEmailFragment(
    val email: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_validEmailFragment_to_signInWithEmailFragment

    override val arguments: Bundle get() {
        val result = Bundle()
        result.putString("email", this.email)
        return result
    }
  }

  companion object {
    fun actionValidEmailFragmentToSignupFragment(email: String): NavDirections =
        ActionValidEmailFragmentToSignupFragment(email)

    fun actionValidEmailFragmentToSignInWithEmailFragment(email: String): NavDirections =
        ActionValidEmailFragmentToSignInWithEmailFragment(email)
  }
}

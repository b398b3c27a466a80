/*
 * Builds the NavDirections for the onboarding-to-sign-in action; the private constructor leaves
 * only the companion factory.
 */
package com.ixvavio.farmaciasapp.signIn.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.signIn.R

class OnBoardingFragmentDirections private constructor() {
    companion object {
        fun actionOnBoardingFragmentToSignInFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_onBoardingFragment_to_signInFragment)
    }
}

/*
 * Builds the about screen's single navigation action, to the contact screen, as NavDirections; the
 * private constructor leaves only the companion factory.
 */
package com.ixvavio.farmaciasapp.about.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.about.R

class AboutFragmentDirections private constructor() {
    companion object {
        fun actionAboutFragmentToContactFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_aboutFragment_to_contactFragment)
    }
}

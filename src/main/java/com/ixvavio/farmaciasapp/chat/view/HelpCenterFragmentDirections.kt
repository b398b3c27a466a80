/*
 * Exposes a single factory for the argument-free action from the help center to contact-us, and
 * the private constructor prevents instances.
 */
package com.ixvavio.farmaciasapp.chat.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.chat.R

class HelpCenterFragmentDirections private constructor() {
  companion object {
 
     fun actionHelpCenterFragmentToContactUsFragment():
             NavDirections = ActionOnlyNavDirections(R.id.action_helpCenterFragment_to_contactUsFragment)
}
}

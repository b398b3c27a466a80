/*
 * Factories for the navigation actions that leave the main menu for the wallet, help center,
 * ticket, profile and order graphs. Each one returns an argument-free ActionOnlyNavDirections, and
 * the private constructor limits use to the companion.
 */
package com.ixvavio.farmaciasapp.home.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.ixvavio.farmaciasapp.home.R

class MainMenuFragmentDirections private constructor() {
  companion object {
    fun actionMainMenuFragmentToWalletNavGraph(): NavDirections =
        ActionOnlyNavDirections(R.id.action_MainMenuFragment_to_wallet_nav_graph)

    fun actionMainMenuFragmentToHelpCenterNavGraph(): NavDirections =
        ActionOnlyNavDirections(R.id.action_MainMenuFragment_to_help_center_nav_graph)

    fun actionMainMenuFragmentToTicketNavGraph(): NavDirections =
        ActionOnlyNavDirections(R.id.action_MainMenuFragment_to_ticket_nav_graph)

    fun actionMainMenuFragmentToProfileNavGraph(): NavDirections =
        ActionOnlyNavDirections(R.id.action_MainMenuFragment_to_profile_nav_graph)

    /**
     * Uses the action id declared on the menu container fragment.
     */
    fun actionMainMenuContainerFragmentToOrderNavGraph(): NavDirections =
        ActionOnlyNavDirections(R.id.action_mainMenuContainerFragment_to_order_nav_graph)
  }
}

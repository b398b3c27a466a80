/*
 * Builds the navigation request from the wallet screen to the add-credit-card screen: the
 * companion factory wraps three flags in a private NavDirections data class, whose arguments
 * getter packs them into a Bundle.
 */
package com.ixvavio.farmaciasapp.wallet.view

import android.os.Bundle
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.wallet.R

class WalletFragmentDirections private constructor() {
    private data class ActionWalletFragmentToAddCreditCardFragment(
        val showBackButton: Boolean,
        val fullScreenMode: Boolean = false,
        val selectableMode: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.action_walletFragment_to_addCreditCardFragment

        /**
         * A new Bundle is built on each read, keyed by the flag names, so no caller shares or
         * mutates a stored one.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putBoolean("showBackButton", this.showBackButton)
            result.putBoolean("fullScreenMode", this.fullScreenMode)
            result.putBoolean("selectableMode", this.selectableMode)
            return result
        }
    }

    companion object {
        fun actionWalletFragmentToAddCreditCardFragment(
            showBackButton: Boolean,
            fullScreenMode: Boolean = false,
            selectableMode: Boolean = false
        ): NavDirections {
            return ActionWalletFragmentToAddCreditCardFragment(
                showBackButton,
                fullScreenMode,
                selectableMode
            )
        }
    }
}

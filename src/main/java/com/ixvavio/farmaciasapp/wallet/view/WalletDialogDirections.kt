/*
 * Builds the navigation action from the wallet dialog to the add-card dialog. The companion
 * factory wraps the callback flag and the optional CreditPayment in a private NavDirections. Its
 * arguments getter packs both into a Bundle under the same key strings that WalletDialogArgs uses.
 */
package com.ixvavio.farmaciasapp.wallet.view

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.io.model.CreditPayment
import com.ixvavio.farmaciasapp.wallet.R
import java.io.Serializable

/**
 * The constructor is private, so callers can only reach the companion factory.
 */
class WalletDialogDirections private constructor() {
    private data class ActionWalletDialogToAddCardDialog(
        val RECEIVECALLBACK: Boolean = false,
        val CREDITPAYMENT: CreditPayment? = null
    ) : NavDirections {
        override val actionId: Int = R.id.action_walletDialog_to_addCardDialog

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("RECEIVE_CALLBACK", this.RECEIVECALLBACK)
                // Uses the same Parcelable-before-Serializable order as WalletDialogArgs.toBundle,
                // so the payment is encoded the same way in both places.
                if (Parcelable::class.java.isAssignableFrom(CreditPayment::class.java)) {
                    result.putParcelable("CREDIT_PAYMENT", this.CREDITPAYMENT as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(CreditPayment::class.java)) {
                    result.putSerializable("CREDIT_PAYMENT", this.CREDITPAYMENT as Serializable?)
                }
                return result
            }
    }

    companion object {
        fun actionWalletDialogToAddCardDialog(
            RECEIVECALLBACK: Boolean = false,
            CREDITPAYMENT: CreditPayment? = null
        ): NavDirections = ActionWalletDialogToAddCardDialog(RECEIVECALLBACK, CREDITPAYMENT)
    }
}

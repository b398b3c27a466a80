/*
 * Builds the navigation actions that leave the Pix screen: one to the error screen with no
 * arguments, and one to the success screen that carries an order id. Each returned NavDirections
 * pairs an action id from R with the argument Bundle it needs.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.shopping.R

/**
 * The constructor is private, so the companion functions are the only way to get these directions.
 */
class PixFragmentDirections private constructor() {
    private data class ActionPixFragmentToNewSuccessFragment(val orderId: String?) : NavDirections {
        override val actionId: Int = R.id.action_pixFragment_to_newSuccessFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // A null id still creates the "orderId" key, which the success screen's args
                // parser requires to be present.
                result.putString("orderId", this.orderId)
                return result
            }
    }

    companion object {
        fun actionPixFragmentToNewErrorFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_pixFragment_to_newErrorFragment)

        fun actionPixFragmentToNewSuccessFragment(orderId: String?): NavDirections = ActionPixFragmentToNewSuccessFragment(orderId)
    }
}

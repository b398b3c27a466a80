/*
 * Builds the navigation action from the ticket list to chat with an optional pharmacy, order id
 * and ticket id, each defaulting to null. The companion factory returns it as NavDirections,
 * keeping the data class private. A new Bundle is built on every read of arguments.
 */
package com.ixvavio.farmaciasapp.chat.view

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.chat.R
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import java.io.Serializable

class TicketListFragmentDirections private constructor() {
  private data class ActionTicketListFragmentToChatFragment(
    val pharmacy: Pharmacy? = null,
    val orderId: String? = null,
    val ticketId: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.action_ticketListFragment_to_chatFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Chooses putParcelable or putSerializable at runtime from Pharmacy's type. If Pharmacy
        // were neither, the "pharmacy" key would be left out. These key names must match the chat
        // destination's argument names.
        if (Parcelable::class.java.isAssignableFrom(Pharmacy::class.java)) {
          result.putParcelable("pharmacy", this.pharmacy as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Pharmacy::class.java)) {
          result.putSerializable("pharmacy", this.pharmacy as Serializable?)
        }
        result.putString("orderId", this.orderId)
        result.putString("ticketId", this.ticketId)
        return result
      }
  }

  companion object {
 
     fun actionTicketListFragmentToChatFragment(
        pharmacy: Pharmacy? = null,
        orderId: String? = null,
        ticketId: String? = null
    ): NavDirections = ActionTicketListFragmentToChatFragment(pharmacy, orderId, ticketId)
}
}

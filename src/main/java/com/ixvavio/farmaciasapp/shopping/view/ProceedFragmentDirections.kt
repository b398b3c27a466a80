/*
 * Builds the navigation requests that leave the proceed screen for the success, error and Pix
 * screens. Callers use the companion factory functions, and each one wraps its values in a private
 * data class. That class's actionId names the navigation action, and its arguments getter packs
 * the values into a new Bundle under the fixed keys the destination reads. The private constructor
 * means the class is only a namespace for these factories.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.io.model.PixOrderResult
import com.ixvavio.farmaciasapp.shopping.R
import java.io.Serializable

class ProceedFragmentDirections private constructor() {
  private data class ActionProceedFragmentToSuccessFragment(
    val orderId: String?
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_proceedFragment_to_successFragment

    /**
     * Builds a new Bundle on every access. A null orderId is still stored under the "orderId" key,
     * so SuccessFragmentArgs.fromBundle finds the key and does not throw.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("orderId", this.orderId)
      return result
    }
  }

  private data class ActionProceedFragmentToErrorFragment(
    val messageError: String? = null
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_proceedFragment_to_errorFragment

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("messageError", this.messageError)
      return result
    }
  }

  private data class ActionProceedFragmentToPixFragment(
    val orderIdList: Array<String>?,
    val pixInfo: PixOrderResult? = null
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_proceedFragment_to_pixFragment

    override val arguments: Bundle get() {
      val result = Bundle()
      // Decides at runtime whether PixOrderResult is Parcelable or Serializable and stores pixInfo
      // the matching way. If it is neither, "pixInfo" is left out of the bundle.
      if (Parcelable::class.java.isAssignableFrom(PixOrderResult::class.java)) {
        result.putParcelable("pixInfo", this.pixInfo as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(PixOrderResult::class.java)) {
        result.putSerializable("pixInfo", this.pixInfo as Serializable?)
      }
      // The list is stored even when null, so the "orderIdList" key is always present.
      result.putStringArray("orderIdList", this.orderIdList)
      return result
    }
  }

  companion object {
    fun actionProceedFragmentToSuccessFragment(orderId: String?): NavDirections =
        ActionProceedFragmentToSuccessFragment(orderId)

    fun actionProceedFragmentToErrorFragment(messageError: String? = null): NavDirections =
        ActionProceedFragmentToErrorFragment(messageError)

    /**
     * Only pixInfo has a default (null). orderIdList must be passed, although it may be null.
     */
    fun actionProceedFragmentToPixFragment(orderIdList: Array<String>?, pixInfo: PixOrderResult? =
        null): NavDirections = ActionProceedFragmentToPixFragment(orderIdList, pixInfo)
  }
}

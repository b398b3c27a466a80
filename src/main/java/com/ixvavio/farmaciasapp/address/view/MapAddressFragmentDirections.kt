/*
 * Builds the navigation action from the map screen to the edit-address screen. The public factory
 * returns a private data class. That class carries the action id and, on request, a Bundle holding
 * both values under "userAddress" and "placeDetail". Unlike the Args writer, the Bundle getter
 * throws when either type is neither Parcelable nor Serializable.
 */
package com.ixvavio.farmaciasapp.address.view

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.address.R
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.PlaceDetail
import java.io.Serializable

class MapAddressFragmentDirections private constructor() {
  /**
   * Being a data class, two actions with equal values compare equal.
   */
  private data class ActionMapAddressFragmentToEditAddressFragment(
    val userAddress: Address?,
    val placeDetail: PlaceDetail?
  ) : NavDirections {
    override val actionId: Int = R.id.action_mapAddressFragment_to_editAddressFragment


    /**
     * Both keys are always written, even when a value is null, so the destination sees the key
     * present with a null value.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(Address::class.java)) {
          result.putParcelable("userAddress", this.userAddress as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Address::class.java)) {
          result.putSerializable("userAddress", this.userAddress as Serializable?)
        } else {
          throw UnsupportedOperationException(Address::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(PlaceDetail::class.java)) {
          result.putParcelable("placeDetail", this.placeDetail as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(PlaceDetail::class.java)) {
          result.putSerializable("placeDetail", this.placeDetail as Serializable?)
        } else {
          throw UnsupportedOperationException(PlaceDetail::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    fun actionMapAddressFragmentToEditAddressFragment(
      userAddress: Address?,
      placeDetail: PlaceDetail?
    ): NavDirections = ActionMapAddressFragmentToEditAddressFragment(userAddress, placeDetail)
  }
}

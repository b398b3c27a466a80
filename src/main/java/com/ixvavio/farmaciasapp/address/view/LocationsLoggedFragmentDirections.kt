/*
 * Builds the navigation requests that leave the signed-in locations screen, each pairing an action
 * id with a Bundle of arguments. A caller picks a companion factory, which wraps the values in a
 * private NavDirections data class. The navigation controller then reads actionId and arguments
 * from that object. Arguments go under the keys "userAddress" and "placeDetail", and the
 * destination must read them by those same names.
 */
package com.ixvavio.farmaciasapp.address.view

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.address.R
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.PlaceDetail
import java.io.Serializable

/**
 * The private constructor leaves the companion factories as the only way to obtain these
 * directions.
 */
class LocationsLoggedFragmentDirections private constructor() {
  private data class ActionLocationsLoggedFragmentToEditAddressFragment(
    val userAddress: Address?,
    val placeDetail: PlaceDetail?
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_locationsLoggedFragment_to_editAddressFragment

    @Suppress("UNCHECKED_CAST")
    override val arguments: Bundle get() {
      val result = Bundle()
      // The branch depends only on the declared type, so every call takes the same path; a null
      // userAddress is still put under its key as a null value.
      if (Parcelable::class.java.isAssignableFrom(Address::class.java)) {
        result.putParcelable("userAddress", this.userAddress as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Address::class.java)) {
        result.putSerializable("userAddress", this.userAddress as Serializable?)
      } else {
        // Reached only if Address is neither Parcelable nor Serializable, in which case every read
        // of arguments throws.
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

  private data class ActionLocationsLoggedFragmentToMapAddressFragment(
    val placeDetail: PlaceDetail? = null
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_locationsLoggedFragment_to_mapAddressFragment

    @Suppress("UNCHECKED_CAST")
    override val arguments: Bundle get() {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(PlaceDetail::class.java)) {
        result.putParcelable("placeDetail", this.placeDetail as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(PlaceDetail::class.java)) {
        result.putSerializable("placeDetail", this.placeDetail as Serializable?)
      }
      return result
    }
  }

  companion object {
    /**
     * This action takes no arguments, so ActionOnlyNavDirections, which carries just the id, is
     * enough.
     */
    fun actionLocationsLoggedFragmentToSearchPlacesFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_locationsLoggedFragment_to_searchPlacesFragment)

    fun actionLocationsLoggedFragmentToEditAddressFragment(userAddress: Address?,
        placeDetail: PlaceDetail?): NavDirections =
        ActionLocationsLoggedFragmentToEditAddressFragment(userAddress, placeDetail)

    fun actionLocationsLoggedFragmentToMapAddressFragment(placeDetail: PlaceDetail? =
        null): NavDirections = ActionLocationsLoggedFragmentToMapAddressFragment(placeDetail)
  }
}

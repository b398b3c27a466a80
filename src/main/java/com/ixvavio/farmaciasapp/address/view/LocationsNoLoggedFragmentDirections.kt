/*
 * Builds the navigation requests that leave the not-signed-in locations screen: a bare action to
 * the place search, and a map-address action that carries an optional PlaceDetail. The fragment
 * above uses the map factory from its current-location button.
 */
package com.ixvavio.farmaciasapp.address.view

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.address.R
import com.ixvavio.farmaciasapp.io.model.PlaceDetail
import java.io.Serializable

class LocationsNoLoggedFragmentDirections private constructor() {
  private data class ActionLocationsNoLoggedFragmentToMapAddressFragment(
    val placeDetail: PlaceDetail? = null
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_locationsNoLoggedFragment_to_mapAddressFragment

    @Suppress("UNCHECKED_CAST")
    override val arguments: Bundle get() {
      val result = Bundle()
      // If PlaceDetail is neither Parcelable nor Serializable, nothing is added and the map screen
      // sees no placeDetail key; a null value is still stored under the key.
      if (Parcelable::class.java.isAssignableFrom(PlaceDetail::class.java)) {
        result.putParcelable("placeDetail", this.placeDetail as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(PlaceDetail::class.java)) {
        result.putSerializable("placeDetail", this.placeDetail as Serializable?)
      }
      return result
    }
  }

  companion object {
    fun actionLocationsNoLoggedFragmentToSearchPlacesFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_locationsNoLoggedFragment_to_searchPlacesFragment)

    fun actionLocationsNoLoggedFragmentToMapAddressFragment(placeDetail: PlaceDetail? = null):
        NavDirections = ActionLocationsNoLoggedFragmentToMapAddressFragment(placeDetail)
  }
}

/*
 * Builds the NavDirections for the move from the search screen to the map screen, carrying an
 * optional PlaceDetail argument. The private constructor leaves the companion factory as the only
 * way to create them, and the argument is packed into a Bundle when navigation reads it.
 */
package com.ixvavio.farmaciasapp.address.view

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.address.R
import com.ixvavio.farmaciasapp.io.model.PlaceDetail
import java.io.Serializable

class SearchPlacesFragmentDirections private constructor() {
  private data class ActionSearchPlacesFragmentToMapAddressFragment(
    val placeDetail: PlaceDetail? = null
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_searchPlacesFragment_to_mapAddressFragment

    override val arguments: Bundle get() {
      val result = Bundle()
      // Parcelable is tried before Serializable under the key placeDetail; if PlaceDetail is
      // neither, the bundle stays empty.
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
     * A null default lets callers navigate without a selected place.
     */
    fun actionSearchPlacesFragmentToMapAddressFragment(placeDetail: PlaceDetail? = null):
        NavDirections = ActionSearchPlacesFragmentToMapAddressFragment(placeDetail)
  }
}

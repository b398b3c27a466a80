/*
 * Converts the optional placeDetail argument between a typed object and either a Bundle or a
 * SavedStateHandle, always under the key "placeDetail". Writers store it as Parcelable or
 * Serializable, depending on which interface PlaceDetail implements, checking Parcelable first.
 * Readers accept either form. Readers treat a missing key as null and throw only when the key is
 * present but PlaceDetail implements neither interface. MapAddressFragment reads its arguments
 * through fromBundle.
 */
package com.ixvavio.farmaciasapp.address.view

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.ixvavio.farmaciasapp.io.model.PlaceDetail
import java.io.Serializable

data class MapAddressFragmentArgs(
  val placeDetail: PlaceDetail? = null
) : NavArgs {
  /**
   * If PlaceDetail implements neither interface, the key is left out, which fromBundle then reads
   * back as null. A null placeDetail is still written under the key.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    if (Parcelable::class.java.isAssignableFrom(PlaceDetail::class.java)) {
      result.putParcelable("placeDetail", this.placeDetail as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(PlaceDetail::class.java)) {
      result.putSerializable("placeDetail", this.placeDetail as Serializable?)
    }
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(PlaceDetail::class.java)) {
      result.set("placeDetail", this.placeDetail as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(PlaceDetail::class.java)) {
      result.set("placeDetail", this.placeDetail as Serializable?)
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): MapAddressFragmentArgs {
      // Sets the class loader so a stored PlaceDetail can be rebuilt with this module's classes.
      bundle.classLoader = MapAddressFragmentArgs::class.java.classLoader
      val __placeDetail : PlaceDetail?
      if (bundle.containsKey("placeDetail")) {
        if (Parcelable::class.java.isAssignableFrom(PlaceDetail::class.java) ||
            Serializable::class.java.isAssignableFrom(PlaceDetail::class.java)) {
          __placeDetail = bundle.get("placeDetail") as PlaceDetail?
        } else {
          throw UnsupportedOperationException(PlaceDetail::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __placeDetail = null
      }
      return MapAddressFragmentArgs(__placeDetail)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): MapAddressFragmentArgs {
      val __placeDetail : PlaceDetail?
      if (savedStateHandle.contains("placeDetail")) {
        if (Parcelable::class.java.isAssignableFrom(PlaceDetail::class.java) ||
            Serializable::class.java.isAssignableFrom(PlaceDetail::class.java)) {
          __placeDetail = savedStateHandle.get("placeDetail") as PlaceDetail?
        } else {
          throw UnsupportedOperationException(PlaceDetail::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __placeDetail = null
      }
      return MapAddressFragmentArgs(__placeDetail)
    }
  }
}

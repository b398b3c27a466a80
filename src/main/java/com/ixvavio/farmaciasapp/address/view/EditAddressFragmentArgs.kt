package com.ixvavio.farmaciasapp.address.view

import android.os.Bundle
import androidx.navigation.NavArgs
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.PlaceDetail

/**
 * Navigation arguments for EditAddressFragment: a saved address to edit or a place to complete.
 * Both are optional and default to null.
 */
data class EditAddressFragmentArgs(
  val userAddress: Address? = null,
  val placeDetail: PlaceDetail? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putSerializable("userAddress", this.userAddress)
    result.putSerializable("placeDetail", this.placeDetail)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): EditAddressFragmentArgs {
      // Unserializing the models needs the app's class loader.
      bundle.classLoader = EditAddressFragmentArgs::class.java.classLoader
      return EditAddressFragmentArgs(
        bundle.get("userAddress") as Address?,
        bundle.get("placeDetail") as PlaceDetail?
      )
    }
  }
}

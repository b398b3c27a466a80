/*
 * Holds one navigation argument, a nullable comparative list id, and converts it to and from a
 * Bundle or a SavedStateHandle under the same key. Both factories need the key to be present but
 * accept a null value. A missing key throws IllegalArgumentException, while an explicitly stored
 * null yields args with a null id.
 */
package com.ixvavio.farmaciasapp.comparativeview.view

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class MyListComparativeViewFragmentArgs(
  val comparativeListId: String?
) : NavArgs {
  /**
   * putString stores the key even when the id is null, so fromBundle accepts the result.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("comparativeListId", this.comparativeListId)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("comparativeListId", this.comparativeListId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): MyListComparativeViewFragmentArgs {
      bundle.classLoader = MyListComparativeViewFragmentArgs::class.java.classLoader
      val __comparativeListId : String?
      if (bundle.containsKey("comparativeListId")) {
        __comparativeListId = bundle.getString("comparativeListId")
      } else {
        throw IllegalArgumentException("Required argument \"comparativeListId\" is missing and does not have an android:defaultValue")
      }
      return MyListComparativeViewFragmentArgs(__comparativeListId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        MyListComparativeViewFragmentArgs {
      val __comparativeListId : String?
      if (savedStateHandle.contains("comparativeListId")) {
        __comparativeListId = savedStateHandle["comparativeListId"]
      } else {
        throw IllegalArgumentException("Required argument \"comparativeListId\" is missing and does not have an android:defaultValue")
      }
      return MyListComparativeViewFragmentArgs(__comparativeListId)
    }
  }
}

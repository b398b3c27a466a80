/*
 * Converts the add-card dialog's navigation arguments between this data class and its Bundle or
 * SavedStateHandle forms, under the keys "RECEIVE_CALLBACK" and "CREDIT_PAYMENT". The writers
 * store the payment as Parcelable or Serializable, choosing at runtime by whichever interface
 * CreditPayment implements. The readers fall back to false and null when a key is absent, which
 * matches the constructor defaults. A toBundle followed by fromBundle therefore rebuilds equal
 * values.
 */
package com.ixvavio.farmaciasapp.wallet.view

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.ixvavio.farmaciasapp.io.model.CreditPayment
import java.io.Serializable

data class AddCardDialogArgs(
  val RECEIVECALLBACK: Boolean = false,
  val CREDITPAYMENT: CreditPayment? = null
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("RECEIVE_CALLBACK", this.RECEIVECALLBACK)
    // If CreditPayment implements neither interface, no CREDIT_PAYMENT key is written at all, so a
    // later read gives null for the payment.
    if (Parcelable::class.java.isAssignableFrom(CreditPayment::class.java)) {
      result.putParcelable("CREDIT_PAYMENT", this.CREDITPAYMENT as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(CreditPayment::class.java)) {
      result.putSerializable("CREDIT_PAYMENT", this.CREDITPAYMENT as Serializable?)
    }
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("RECEIVE_CALLBACK", this.RECEIVECALLBACK)
    if (Parcelable::class.java.isAssignableFrom(CreditPayment::class.java)) {
      result.set("CREDIT_PAYMENT", this.CREDITPAYMENT as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(CreditPayment::class.java)) {
      result.set("CREDIT_PAYMENT", this.CREDITPAYMENT as Serializable?)
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AddCardDialogArgs {
      // The bundle needs the app's class loader to unmarshal a CreditPayment stored as a
      // Parcelable.
      bundle.classLoader = AddCardDialogArgs::class.java.classLoader
      val __receiveCallback : Boolean
      // A missing key gives false, the same as the constructor default, so a caller may leave out
      // this argument.
      if (bundle.containsKey("RECEIVE_CALLBACK")) {
        __receiveCallback = bundle.getBoolean("RECEIVE_CALLBACK")
      } else {
        __receiveCallback = false
      }
      val __creditPayment : CreditPayment?
      if (bundle.containsKey("CREDIT_PAYMENT")) {
        if (Parcelable::class.java.isAssignableFrom(CreditPayment::class.java) ||
            Serializable::class.java.isAssignableFrom(CreditPayment::class.java)) {
          // get returns the value whether it was stored as a parcel or as a serializable. The
          // nullable cast keeps a stored null as null.
          __creditPayment = bundle.get("CREDIT_PAYMENT") as CreditPayment?
        } else {
          // This is reached only when the key is present but CreditPayment implements neither
          // interface.
          throw UnsupportedOperationException(CreditPayment::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __creditPayment = null
      }
      return AddCardDialogArgs(__receiveCallback, __creditPayment)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): AddCardDialogArgs {
      val __receiveCallback : Boolean?
      if (savedStateHandle.contains("RECEIVE_CALLBACK")) {
        __receiveCallback = savedStateHandle["RECEIVE_CALLBACK"]
        // A key that is present but holds null is rejected here, while a key that is absent falls
        // back to false.
        if (__receiveCallback == null) {
          throw IllegalArgumentException("Argument \"RECEIVE_CALLBACK\" of type boolean does not support null values")
        }
      } else {
        __receiveCallback = false
      }
      val __creditPayment : CreditPayment?
      if (savedStateHandle.contains("CREDIT_PAYMENT")) {
        if (Parcelable::class.java.isAssignableFrom(CreditPayment::class.java) ||
            Serializable::class.java.isAssignableFrom(CreditPayment::class.java)) {
          // Unlike fromBundle, this sets no class loader and reads the value exactly as it was
          // stored in the handle.
          __creditPayment = savedStateHandle["CREDIT_PAYMENT"]
        } else {
          throw UnsupportedOperationException(CreditPayment::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __creditPayment = null
      }
      return AddCardDialogArgs(__receiveCallback, __creditPayment)
    }
  }
}

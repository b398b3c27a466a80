/*
 * Holds the wallet dialog's four navigation arguments and converts them to and from a Bundle or a
 * SavedStateHandle under fixed string keys such as "SELECTED_CARD_ID", which differ in spelling
 * from the property names. The toBundle and toSavedStateHandle methods write every property. The
 * companion's readers look up the same keys and fall back to null or false when a key is absent.
 * CreditPayment is stored as Parcelable or as Serializable, depending on which interface its class
 * implements when the code runs.
 */
package com.ixvavio.farmaciasapp.wallet.view

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.ixvavio.farmaciasapp.io.model.CreditPayment
import java.io.Serializable

/**
 * The defaults (null, null, false, false) are the same values the companion readers substitute for
 * missing keys, so an empty Bundle yields an instance equal to WalletDialogArgs().
 */
data class WalletDialogArgs(
    val SELECTEDCARDID: String? = null,
    val CREDITPAYMENT: CreditPayment? = null,
    val RECEIVECALLBACK: Boolean = false,
    val ADDCARD: Boolean = false
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("SELECTED_CARD_ID", this.SELECTEDCARDID)
        // Parcelable is checked before Serializable, so a class implementing both is stored as
        // Parcelable; if it implements neither, no "CREDIT_PAYMENT" key is written, and fromBundle
        // later reads the payment as null.
        if (Parcelable::class.java.isAssignableFrom(CreditPayment::class.java)) {
            result.putParcelable("CREDIT_PAYMENT", this.CREDITPAYMENT as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(CreditPayment::class.java)) {
            result.putSerializable("CREDIT_PAYMENT", this.CREDITPAYMENT as Serializable?)
        }
        result.putBoolean("RECEIVE_CALLBACK", this.RECEIVECALLBACK)
        result.putBoolean("ADD_CARD", this.ADDCARD)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        // The keys written here must match the ones fromSavedStateHandle looks up; for example,
        // "ADD_CARD" is stored under that exact spelling, not as the property name ADDCARD.
        result.set("SELECTED_CARD_ID", this.SELECTEDCARDID)
        if (Parcelable::class.java.isAssignableFrom(CreditPayment::class.java)) {
            result.set("CREDIT_PAYMENT", this.CREDITPAYMENT as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(CreditPayment::class.java)) {
            result.set("CREDIT_PAYMENT", this.CREDITPAYMENT as Serializable?)
        }
        result.set("RECEIVE_CALLBACK", this.RECEIVECALLBACK)
        result.set("ADD_CARD", this.ADDCARD)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WalletDialogArgs {
            // Setting the class loader lets the Bundle resolve the app's CreditPayment class when
            // unparcelling it; without this the lookup on the next reads could fail to find that
            // class.
            bundle.classLoader = WalletDialogArgs::class.java.classLoader
            val __selectedCardId : String? = if (bundle.containsKey("SELECTED_CARD_ID")) {
                bundle.getString("SELECTED_CARD_ID")
            } else {
                null
            }
            val __creditPayment : CreditPayment?
            if (bundle.containsKey("CREDIT_PAYMENT")) {
                if (Parcelable::class.java.isAssignableFrom(CreditPayment::class.java) ||
                        Serializable::class.java.isAssignableFrom(CreditPayment::class.java)) {
                    // Bundle.get returns whatever object was stored under the key, whether
                    // Parcelable or Serializable, and the nullable cast accepts a stored null.
                    __creditPayment = bundle.get("CREDIT_PAYMENT") as CreditPayment?
                } else {
                    // Reached only when the key is present but CreditPayment implements neither
                    // interface, so the stored value cannot be read back.
                    throw UnsupportedOperationException(CreditPayment::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __creditPayment = null
            }
            // Presence is checked explicitly, so a missing key gives the same false default the
            // constructor uses.
            val __receiveCallback : Boolean = if (bundle.containsKey("RECEIVE_CALLBACK")) {
                bundle.getBoolean("RECEIVE_CALLBACK")
            } else {
                false
            }
            val __addCard : Boolean = if (bundle.containsKey("ADD_CARD")) {
                bundle.getBoolean("ADD_CARD")
            } else {
                false
            }
            return WalletDialogArgs(
                    __selectedCardId, __creditPayment, __receiveCallback, __addCard)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WalletDialogArgs {
            val __selectedCardId : String? = if (savedStateHandle.contains("SELECTED_CARD_ID")) {
                savedStateHandle["SELECTED_CARD_ID"]
            } else {
                null
            }
            val __creditPayment : CreditPayment?
            if (savedStateHandle.contains("CREDIT_PAYMENT")) {
                if (Parcelable::class.java.isAssignableFrom(CreditPayment::class.java) ||
                        Serializable::class.java.isAssignableFrom(CreditPayment::class.java)) {
                    __creditPayment = savedStateHandle["CREDIT_PAYMENT"]
                } else {
                    throw UnsupportedOperationException(CreditPayment::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __creditPayment = null
            }
            // Declared nullable because a SavedStateHandle can hold an explicit null under a key;
            // that case throws, while a missing key falls back to false.
            val __receiveCallback : Boolean?
            if (savedStateHandle.contains("RECEIVE_CALLBACK")) {
                __receiveCallback = savedStateHandle["RECEIVE_CALLBACK"]
                if (__receiveCallback == null) {
                    throw IllegalArgumentException("Argument \"RECEIVE_CALLBACK\" of type boolean does not support null values")
                }
            } else {
                __receiveCallback = false
            }
            val __addCard : Boolean?
            if (savedStateHandle.contains("ADD_CARD")) {
                __addCard = savedStateHandle["ADD_CARD"]
                if (__addCard == null) {
                    throw IllegalArgumentException("Argument \"ADD_CARD\" of type boolean does not support null values")
                }
            } else {
                __addCard = false
            }
            return WalletDialogArgs(
                    __selectedCardId, __creditPayment, __receiveCallback, __addCard)
        }
    }
}

/*
 * Carries the chat screen's three optional arguments, a Pharmacy and two id strings, through
 * navigation. toBundle and toSavedStateHandle write the fields under the keys "pharmacy",
 * "orderId" and "ticketId", and fromBundle and fromSavedStateHandle read the same keys back, so
 * writers and readers must keep identical key strings. An absent key reads back as null, which
 * matches the constructor defaults, so an empty Bundle yields ChatFragmentArgs(null, null, null).
 */
package com.ixvavio.farmaciasapp.chat.view

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import java.io.Serializable

data class ChatFragmentArgs(
        val pharmacy: Pharmacy? = null,
        val orderId: String? = null,
        val ticketId: String? = null,
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Pharmacy is stored as Parcelable if its class implements that interface, else as
        // Serializable. If it implements neither, no "pharmacy" entry is written, and fromBundle
        // then returns a null pharmacy rather than throwing.
        if (Parcelable::class.java.isAssignableFrom(Pharmacy::class.java)) {
            result.putParcelable("pharmacy", this.pharmacy as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Pharmacy::class.java)) {
            result.putSerializable("pharmacy", this.pharmacy as Serializable?)
        }
        // Null ids are still written, so the keys exist and read back as null.
        result.putString("orderId", this.orderId)
        result.putString("ticketId", this.ticketId)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        // Applies the same Parcelable-then-Serializable choice as toBundle, so
        // fromSavedStateHandle can read back what is written here.
        if (Parcelable::class.java.isAssignableFrom(Pharmacy::class.java)) {
            result.set("pharmacy", this.pharmacy as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Pharmacy::class.java)) {
            result.set("pharmacy", this.pharmacy as Serializable?)
        }
        result.set("orderId", this.orderId)
        result.set("ticketId", this.ticketId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ChatFragmentArgs {
            // Sets the class loader that get uses to rebuild a Parcelable Pharmacy from the
            // bundle.
            bundle.classLoader = ChatFragmentArgs::class.java.classLoader
            val __pharmacy : Pharmacy? 
            if (bundle.containsKey("pharmacy")) {
                __pharmacy = if (Parcelable::class.java.isAssignableFrom(Pharmacy::class.java) ||
                        Serializable::class.java.isAssignableFrom(Pharmacy::class.java)) {
                    // The stored value is cast back to Pharmacy. The throw below runs only if the
                    // key is present while Pharmacy implements neither interface.
                    bundle.get("pharmacy") as Pharmacy?
                } else {
                    throw UnsupportedOperationException(Pharmacy::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __pharmacy = null
            }
            val __orderId : String?
            if (bundle.containsKey("orderId")) {
                // getString returns null both for a stored null and for a value that is not a
                // String.
                __orderId = bundle.getString("orderId")
            } else {
                __orderId = null
            }
            val __ticketId : String?
            if (bundle.containsKey("ticketId")) {
                __ticketId = bundle.getString("ticketId")
            } else {
                __ticketId = null
            }
            return ChatFragmentArgs(__pharmacy, __orderId, __ticketId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ChatFragmentArgs {
            val __pharmacy : Pharmacy? 
            if (savedStateHandle.contains("pharmacy")) {
                __pharmacy = if (Parcelable::class.java.isAssignableFrom(Pharmacy::class.java) ||
                        Serializable::class.java.isAssignableFrom(Pharmacy::class.java)) {
                    // Reads the value under the same key that toSavedStateHandle used.
                    savedStateHandle.get<Pharmacy?>("pharmacy")
                } else {
                    throw UnsupportedOperationException(Pharmacy::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __pharmacy = null
            }
            val __orderId : String?
            if (savedStateHandle.contains("orderId")) {
                // The indexed get relies on the declared String? type for the value's type.
                __orderId = savedStateHandle["orderId"]
            } else {
                __orderId = null
            }
            val __ticketId : String?
            if (savedStateHandle.contains("ticketId")) {
                __ticketId = savedStateHandle["ticketId"]
            } else {
                __ticketId = null
            }
            return ChatFragmentArgs(__pharmacy, __orderId, __ticketId)
        }
    }
}

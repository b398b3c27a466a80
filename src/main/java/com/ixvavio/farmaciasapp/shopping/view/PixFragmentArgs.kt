/*
 * Carries the arguments for the Pix payment screen: an optional array of order ids and an optional
 * PixOrderResult. toBundle and toSavedStateHandle write them under the keys "orderIdList" and
 * "pixInfo", and fromBundle and fromSavedStateHandle read them back under the same keys, so those
 * strings must match on both sides. When reading, "orderIdList" must be present, even if its value
 * is null, while a missing "pixInfo" simply becomes null. Whether PixOrderResult is Parcelable or
 * Serializable decides how pixInfo is stored.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.ixvavio.farmaciasapp.io.model.PixOrderResult
import java.io.Serializable

/**
 * orderIdList has no default, so every caller passes it, possibly as null, while pixInfo defaults
 * to null.
 */
data class PixFragmentArgs(
        val orderIdList: Array<String>?,
        val pixInfo: PixOrderResult? = null
        ) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a type implementing both is stored as a Parcelable; if
        // it implements neither, no "pixInfo" entry is written and fromBundle later yields null
        // for it.
        if (Parcelable::class.java.isAssignableFrom(PixOrderResult::class.java)) {
            result.putParcelable("pixInfo", this.pixInfo as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(PixOrderResult::class.java)) {
            result.putSerializable("pixInfo", this.pixInfo as Serializable?)
        }

        // A null array still creates the key, which keeps fromBundle's required-key check from
        // throwing when it reads this Bundle back.
        result.putStringArray("orderIdList", this.orderIdList)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(PixOrderResult::class.java)) {
            result.set("pixInfo", this.pixInfo as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(PixOrderResult::class.java)) {
            result.set("pixInfo", this.pixInfo as Serializable?)
        }

        result.set("orderIdList", this.orderIdList)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PixFragmentArgs {
            // The Bundle gets this class's loader so it can rebuild the PixOrderResult type when
            // it unparcels the entry.
            bundle.classLoader = PixFragmentArgs::class.java.classLoader
            val pixInfo: PixOrderResult?
            if (bundle.containsKey("pixInfo")) {
                // The type check runs only when the key exists, so a Bundle without "pixInfo"
                // never reaches this exception.
                if (!Parcelable::class.java.isAssignableFrom(PixOrderResult::class.java) && !Serializable::class.java.isAssignableFrom(PixOrderResult::class.java)) {
                    throw UnsupportedOperationException(PixOrderResult::class.java.getName() + " must implement Parcelable or Serializable or must be an Enum.")
                }

                pixInfo = bundle.get("pixInfo") as PixOrderResult?
            } else {
                pixInfo = null
            }

            // Only a missing key throws; a key holding null yields orderIdList = null.
            if (!bundle.containsKey("orderIdList")) {
                throw java.lang.IllegalArgumentException("Required argument \"orderIdList\" is missing and does not have an android:defaultValue")
            } else {
                val orderIdList = bundle.getStringArray("orderIdList")
                return PixFragmentArgs(orderIdList, pixInfo)
            }
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PixFragmentArgs {
            val pixInfo: PixOrderResult?
            if (savedStateHandle.contains("pixInfo")) {
                if (!Parcelable::class.java.isAssignableFrom(PixOrderResult::class.java) && !Serializable::class.java.isAssignableFrom(PixOrderResult::class.java)) {
                    throw UnsupportedOperationException(PixOrderResult::class.java.getName() + " must implement Parcelable or Serializable or must be an Enum.")
                }

                // Unlike fromBundle, the value is read straight from the handle's stored map, with
                // no class loader step.
                pixInfo = savedStateHandle.get<PixOrderResult?>("pixInfo")
            } else {
                pixInfo = null
            }

            if (!savedStateHandle.contains("orderIdList")) {
                throw java.lang.IllegalArgumentException("Required argument \"orderIdList\" is missing and does not have an android:defaultValue")
            } else {
                val orderIdList = savedStateHandle.get<Array<String>?>("orderIdList")
                return PixFragmentArgs(orderIdList, pixInfo)
            }
        }
    }
}

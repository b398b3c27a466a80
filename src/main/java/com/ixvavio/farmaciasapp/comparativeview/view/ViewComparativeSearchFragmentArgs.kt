/*
 * Carries the three navigation arguments of the comparative search screen and converts them to and
 * from a Bundle or a SavedStateHandle under the keys "products", "selectedFilter" and
 * "isPharmacySearch". The to-methods write every field, nulls included. The from-methods fill any
 * missing key with the same default the constructor uses, so a round trip through either container
 * gives back equal args.
 */
package com.ixvavio.farmaciasapp.comparativeview.view

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Both strings default to null and the flag defaults to true, and these defaults are repeated in
 * both from-methods for absent keys.
 */
data class ViewComparativeSearchFragmentArgs(
        val products: String? = null,
        val selectedFilter: String? = null,
        val isPharmacySearch: Boolean = true
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("products", this.products)
        result.putString("selectedFilter", this.selectedFilter)
        result.putBoolean("isPharmacySearch", this.isPharmacySearch)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("products", this.products)
        result.set("selectedFilter", this.selectedFilter)
        result.set("isPharmacySearch", this.isPharmacySearch)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ViewComparativeSearchFragmentArgs {
            // Points the bundle at this class's loader before any value is read, so unparcelling
            // uses the app's class loader.
            bundle.classLoader = ViewComparativeSearchFragmentArgs::class.java.classLoader
            val __products : String?
            if (bundle.containsKey("products")) {
                __products = bundle.getString("products")
            } else {
                __products = null
            }
            val __selectedFilter : String?
            if (bundle.containsKey("selectedFilter")) {
                __selectedFilter = bundle.getString("selectedFilter")
            } else {
                __selectedFilter = null
            }
            val __isPharmacySearch : Boolean
            // A present key is read as stored, so a saved false stays false, and only an absent
            // key yields true.
            if (bundle.containsKey("isPharmacySearch")) {
                __isPharmacySearch = bundle.getBoolean("isPharmacySearch")
            } else {
                __isPharmacySearch = true
            }
            return ViewComparativeSearchFragmentArgs(__products, __selectedFilter, __isPharmacySearch)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ViewComparativeSearchFragmentArgs {
            val __products : String?
            if (savedStateHandle.contains("products")) {
                __products = savedStateHandle["products"]
            } else {
                __products = null
            }
            val __selectedFilter : String?
            if (savedStateHandle.contains("selectedFilter")) {
                __selectedFilter = savedStateHandle["selectedFilter"]
            } else {
                __selectedFilter = null
            }
            // Kept nullable because the handle returns whatever was set, and a key that is present
            // but holds null is rejected below instead of falling back to true.
            val __isPharmacySearch : Boolean?
            if (savedStateHandle.contains("isPharmacySearch")) {
                __isPharmacySearch = savedStateHandle["isPharmacySearch"]
                if (__isPharmacySearch == null) {
                    throw IllegalArgumentException("Argument \"isPharmacySearch\" of type boolean does not support null values")
                }
            } else {
                __isPharmacySearch = true
            }
            return ViewComparativeSearchFragmentArgs(__products, __selectedFilter, __isPharmacySearch)
        }
    }
}

/*
 * Holds the eight navigation arguments of the search results screen and converts them to and from
 * a Bundle and a SavedStateHandle, using the same string keys in both directions. toBundle pairs
 * with fromBundle, and toSavedStateHandle with fromSavedStateHandle, so a key renamed in one
 * method must be renamed in its partner. When a key is absent on reading, the constructor default
 * applies: null for the six strings and false for the two flags.
 */
package com.ixvavio.farmaciasapp.search.view

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Every field has a default, so SearchResultsFragmentArgs() with no arguments is valid and carries
 * no term, pharmacy, product or filter.
 */
data class SearchResultsFragmentArgs(
    val term: String? = null,
    val resourceId: String? = null,
    val pharmacyId: String? = null,
    val selectedFilter: String? = null,
    val title: String? = null,
    val productId: String? = null,
    val isPharmacySearch: Boolean = false,
    val isFromDirectSearch: Boolean = false
) : NavArgs {
    /**
     * Writes every key even when its value is null, so fromBundle finds each key present and reads
     * back the stored null instead of taking its else branch.
     */
    fun toBundle(): Bundle = Bundle().apply {
        putString("term", term)
        putString("resourceId", resourceId)
        putString("pharmacyId", pharmacyId)
        putString("selectedFilter", selectedFilter)
        putString("title", title)
        putString("productId", productId)
        putBoolean("isPharmacySearch", isPharmacySearch)
        putBoolean("isFromDirectSearch", isFromDirectSearch)
    }

    /**
     * Stores all eight entries the same way toBundle does, nulls included, with the two flags
     * stored as non-null Boolean values.
     */
    fun toSavedStateHandle(): SavedStateHandle = SavedStateHandle().also { handle ->
        handle["term"] = term
        handle["resourceId"] = resourceId
        handle["pharmacyId"] = pharmacyId
        handle["selectedFilter"] = selectedFilter
        handle["title"] = title
        handle["productId"] = productId
        handle["isPharmacySearch"] = isPharmacySearch
        handle["isFromDirectSearch"] = isFromDirectSearch
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SearchResultsFragmentArgs {
            // Sets the loader the Bundle uses to unparcel its contents before the first read
            // below.
            bundle.classLoader = SearchResultsFragmentArgs::class.java.classLoader
            return SearchResultsFragmentArgs(
                term = when {
                    // A present key is returned as stored, so a stored null stays null, and
                    // getString also gives null when the stored value is not a String.
                    bundle.containsKey("term") -> bundle.getString("term")
                    else -> null
                },
                resourceId = when {
                    bundle.containsKey("resourceId") -> bundle.getString("resourceId")
                    else -> null
                },
                pharmacyId = when {
                    bundle.containsKey("pharmacyId") -> bundle.getString("pharmacyId")
                    else -> null
                },
                selectedFilter = when {
                    bundle.containsKey("selectedFilter") -> bundle.getString("selectedFilter")
                    else -> null
                },
                title = when {
                    bundle.containsKey("title") -> bundle.getString("title")
                    else -> null
                },
                productId = when {
                    bundle.containsKey("productId") -> bundle.getString("productId")
                    else -> null
                },
                isPharmacySearch = when {
                    // getBoolean yields false both for a stored false and for a value of another
                    // type, so a wrong type reads the same as the default.
                    bundle.containsKey("isPharmacySearch") ->
                        bundle.getBoolean("isPharmacySearch")
                    else -> false
                },
                isFromDirectSearch = when {
                    bundle.containsKey("isFromDirectSearch") ->
                        bundle.getBoolean("isFromDirectSearch")
                    else -> false
                }
            )
        }

        /**
         * Mirrors fromBundle key by key, but treats a present null flag as an error instead of
         * reading it as false.
         */
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SearchResultsFragmentArgs =
            SearchResultsFragmentArgs(
                term = when {
                    // The string arguments accept a stored null without error, unlike the two
                    // flags below.
                    savedStateHandle.contains("term") ->
                        savedStateHandle["term"]
                    else -> null
                },
                resourceId = when {
                    savedStateHandle.contains("resourceId") ->
                        savedStateHandle["resourceId"]
                    else -> null
                },
                pharmacyId = when {
                    savedStateHandle.contains("pharmacyId") ->
                        savedStateHandle["pharmacyId"]
                    else -> null
                },
                selectedFilter = when {
                    savedStateHandle.contains("selectedFilter") ->
                        savedStateHandle["selectedFilter"]
                    else -> null
                },
                title = when {
                    savedStateHandle.contains("title") ->
                        savedStateHandle["title"]
                    else -> null
                },
                productId = when {
                    savedStateHandle.contains("productId") ->
                        savedStateHandle["productId"]
                    else -> null
                },
                isPharmacySearch = when {
                    // A present key holding null throws IllegalArgumentException because the field
                    // is a non-null Boolean, while a missing key gives false; a handle built by
                    // toSavedStateHandle holds a non-null value here, so it reaches the stored
                    // value, not the throw.
                    savedStateHandle.contains("isPharmacySearch") ->
                        savedStateHandle["isPharmacySearch"]
                            ?: throw IllegalArgumentException("Argument \"isPharmacySearch\" of type boolean does not support null values")
                    else -> false
                },
                isFromDirectSearch = when {
                    // Same rule as isPharmacySearch: a key set to null throws, and a handle
                    // without the key yields false.
                    savedStateHandle.contains("isFromDirectSearch") ->
                        savedStateHandle["isFromDirectSearch"]
                            ?: throw IllegalArgumentException("Argument \"isFromDirectSearch\" of type boolean does not support null values")
                    else -> false
                }
            )
    }
}

/*
 * Carries the app-wide settings that Gson reads from JSON: a minimum Android app version, the
 * texts of several user terms, and legal company details.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class Settings(
        @SerializedName("general_apps_android_minimum_version")
        val generalAppsAndroidMinimumVersion: String,
        @SerializedName("general_term_invite_friends")
        val generalTermInviteFriends: String,
        @SerializedName("general_term_user_summary")
        val generalTermUserSummary: String,
        @SerializedName("general_term_user_privacy")
        val generalTermUserPrivacy: String,
        @SerializedName("general_term_user_exchange")
        val generalTermUserExchange: String,
        @SerializedName("general_term_user_sign_up")
        val generalTermUserSignUp: String,
        @SerializedName("general_legal_address")
        val generallegalAddress: String,
        @SerializedName("general_legal_city")
        val generalLegalCity: String,
        @SerializedName("general_legal_cnpj")
        val generalLegalCnpj: String,
        @SerializedName("general_legal_name")
        val generalLegalName: String,
        @SerializedName("general_legal_zipcode")
        val generalLegalZipcode: String
)

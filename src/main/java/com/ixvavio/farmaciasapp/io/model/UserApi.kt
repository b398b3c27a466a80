/*
 * Gson wrapper reading one user from the JSON key User.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class UserApi(
    @SerializedName("User")
    val user: User
)

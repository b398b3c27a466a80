/*
 * Room entity for a user that is also Serializable; Gson's SerializedName maps the JSON keys
 * birthDate and days_for_permanent_removal onto differently named properties.
 */
package com.ixvavio.farmaciasapp.io.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

@Entity
data class User(
    @PrimaryKey var id: String,
    var name: String?,
    var email: String,
    var cpf: String?,
    @SerializedName("birthDate") var birthdate: Date?,
    var gender: String?,
    var phone: String?,
    @SerializedName("days_for_permanent_removal") var daysForPermanentRemoval: Int? = null,
    var phoneVerified: Boolean? = null,
    var status: String? = null,
    var userToken: String? = null,
) : Serializable {
    /**
     * No-arg constructor that Room ignores: id, name and email become empty strings, and every
     * other field is null.
     */
    @Ignore constructor() : this("", "", "", null, null, null, null, null, null, null)
}

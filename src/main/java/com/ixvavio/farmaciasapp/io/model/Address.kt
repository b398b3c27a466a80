package com.ixvavio.farmaciasapp.io.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Entity
data class Address(
    @PrimaryKey
    val id: String,
    val title: String? = null,
    val street: String? = null,
    val number: String? = null,
    val neighborhood: String? = null,
    val postalCode: String? = null,
    val complement: String? = null,
    val referencePoint: String? = null,
    val city: String? = null,
    val state: String? = null,
    val lat: Double? = null,
    @SerializedName("long")
    val lng: Double? = null,
    @Ignore
    val incompleteMessageConfirm: Boolean = false,
    @Ignore
    val address: String? = null
): Serializable

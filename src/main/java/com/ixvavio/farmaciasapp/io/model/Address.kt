/*
 * Delivery address model that Room stores and Gson maps, and Serializable so it can be passed
 * between components. Room persists the id-keyed fields through the secondary constructor, while
 * the two @Ignore fields live only in memory. On rows read from the database they keep their
 * defaults: incompleteMessageConfirm is false and address is null. Every field but id is nullable,
 * so a partly filled address still builds.
 */
package com.ixvavio.farmaciasapp.io.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson reads the JSON key long into lng, and lat and lng stay null when the coordinates are
 * unknown.
 */
@Entity(tableName = "delivery_address")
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
): Serializable {
    // The constructor Room uses: the stored fields only
    constructor(id: String, title: String?, street: String?, number: String?, neighborhood: String?, postalCode: String?,
                complement: String?, referencePoint: String?, city: String?, state: String?, lat: Double?, lng: Double?) :
            this(id, title, street, number, neighborhood, postalCode, complement, referencePoint, city, state, lat, lng, false)
}

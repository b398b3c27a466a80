/*
 * Holds one user address; Serializable lets Java serialization write it whole.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class UserAddress(
    val id: Long,
    val title: String?,
    val address: Address,
    val status: AddressStatus,
    val selected: Boolean
): Serializable {
    /**
     * Computed from status on each read, never stored.
     */
    val isFavorite
        get() = status.id == 2L
}

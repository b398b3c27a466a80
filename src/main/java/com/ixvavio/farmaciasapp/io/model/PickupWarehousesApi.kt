/*
 * Gson unwraps the JSON object under the "PickupWarehouses" key into a list of pickup warehouses.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class PickupWarehousesApi(
    @SerializedName("PickupWarehouses")
    val pickupWarehouses: List<PickupWarehouse>
)

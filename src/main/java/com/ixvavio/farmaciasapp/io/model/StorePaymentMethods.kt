/*
 * Groups a store's accepted payment method names into delivery, online and pickup lists.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class StorePaymentMethods(
    val paymentDeliveryMethods: List<String>,
    val paymentOnlineMethods: List<String>,
    val paymentPickupMethods: List<String>
): Serializable

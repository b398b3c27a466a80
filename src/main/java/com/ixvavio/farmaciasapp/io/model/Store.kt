package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

/**
 * Serializable, so every nested type held here must be Serializable too, or writing a Store fails
 * at runtime.
 */
data class Store(
    val id: Long,
    val name: String,
    val page: String?,
    val distance: Float?,
    val minimumOrderValue: Double?,
    val isOpen: Boolean?,
    val shippings: List<Shipping>?,
    var rating: Double?,
    val address: StoreAddress?,
    val cnpj: String?,
    val pharmaceutical: Pharmaceutical?,
    val paymentMethods: StorePaymentMethods?,
    val openingHours: List<HourOption>?,
    var favorite: Boolean = false,
    var ranking: Double?,
    val shippingsVirtual: List<ShippingsVirtual>? = null,
    // The pharmacy's logo, read by the older checkout's order details
    val picture: Image? = null
): Serializable {
  companion object{
    /**
     * Divisor from ranking to rating, e.g. ranking 90 gives 4.5.
     */
    const val RATING_DIV_VALUE = 20
  }
  // Ranking scaled down to a one-decimal rating, always with a dot as separator
  val rating_2: String
    get() {
    // A null ranking yields "0", not "0.0".
    return ranking?.let {
      // Format follows the default locale, so a comma decimal separator is swapped for a dot.
      String.format("%.1f", it / RATING_DIV_VALUE).replace(",", ".")
    } ?: "0"
  }
}

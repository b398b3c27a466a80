/*
 * Immutable holder for a resolved address whose text parts are all nullable, while latitude and
 * longitude are primitive doubles that must always be supplied.
 */
package com.ixvavio.farmaciasapp.io.model

data class GeoAddress(val description: String?,
                      val city: String?,
                      val state: String?,
                      val country: String?,
                      val zipcode: String?,
                      val number: String?,
                      val neighborhood: String?,
                      val street: String?,
                      val formattedAddress: String?,
                      val lat: Double,
                      val lng: Double)

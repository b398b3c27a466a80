/*
 * Declares the Retrofit endpoints for user addresses. An address is created from form-encoded
 * fields, geographic coordinates are attached to an existing address by its numeric id, and a city
 * record is looked up by state and city path segments. Each call returns a Response, so callers
 * must check the status and body themselves.
 */
package com.ixvavio.farmaciasapp.io.api

import com.ixvavio.farmaciasapp.io.model.AddressApi
import com.ixvavio.farmaciasapp.io.model.CityApi
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface AddressService {
    @FormUrlEncoded
    @POST("/mobile/v2/address/")
    suspend fun createAddress(
        @Field("zipcode") zipcode: String,
        @Field("street") street: String,
        @Field("number") number: String,
        @Field("city") city: String,
        @Field("neighborhood") neighborhood: String,
        @Field("complement") complement: String,
        @Field("reference_point") referencePoint: String
    ):  Response<AddressApi>

    /**
     * This is a PUT with a form body. Only the latitude and longitude are sent, and the address is
     * chosen by the id in the path.
     */
    @FormUrlEncoded
    @PUT("/mobile/v2/address/{id}/geolocation")
    suspend fun addGeolocation(
        @Path("id") id: Long,
        @Field("latitude") lat: Double,
        @Field("longitude") lng: Double
    ): Response<AddressApi>

    /**
     * Both values are inserted into the path and URL-encoded by Retrofit.
     */
    @GET("/mobile/v2/address/{state}/{city}/ibge")
    suspend fun getCity(
        @Path("state") state: String,
        @Path("city") city: String
    ): Response<CityApi>
}

/*
 * Retrofit interface for orders and the shopping cart: listing and reading orders, updating,
 * validating and deleting the cart, payment methods per shipping type, placing an order, rating it
 * and confirming delivery. Cart updates and validation return the resulting ShoppingCart, while
 * rating, delivery confirmation and cart deletion report only through the status.
 */
package com.ixvavio.farmaciasapp.io.api

import com.ixvavio.farmaciasapp.io.model.ApiOrders
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartPaymentMethods

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface OrderService {

    /**
     * The Boolean is sent as the header text true or false, and it defaults to true.
     */
    @GET("/api/orders")
    suspend fun getOrders(@Header("all") all: Boolean = true): Response<MutableList<Order>>

    @GET("/api/orders/{orderId}")
    suspend fun getOrder(@Path("orderId") orderId: String): Response<Order>

    @GET("/public/carts")
    suspend fun getShoppingCart(): Response<ShoppingCart>

    @POST("/public/carts")
    suspend fun updateShoppingCartOfferQuantity(@Body body: RequestBody): Response<ShoppingCart>

    @GET("/public/carts/payment-methods/{shippingType}")
    suspend fun getShoppingCartPaymentMethods(@Path("shippingType") shippingType: String): Response<ShoppingCartPaymentMethods>

    @PUT("/api/orders/{orderId}/rating")
    suspend fun sendOrderRate(@Path("orderId") orderId: String, @Body body: RequestBody): Response<Void>

    @PUT("/api/orders/{orderId}/delivered")
    suspend fun confirmOrderDelivered(@Path("orderId") orderId: String, @Header("customer_id")customerId : String): Response<Void>

    @POST("/api/orders")
    suspend fun sendOrder(@Body body: RequestBody): Response<ApiOrders>

    @HTTP(method = "DELETE", path = "/public/carts", hasBody = true)
    suspend fun deleteCart(@Body body: RequestBody): Response<Void>

    /**
     * The coordinates go out as headers rather than query parameters, already turned into strings
     * by the caller.
     */
    @POST("/public/carts/validate")
    suspend fun validateShoppingCart(
        @Header("X-Client-Latitude") lat: String,
        @Header("X-Client-Longitude") lnt: String
    ): Response<ShoppingCart>

}

/*
 * Declares the Retrofit endpoints for a server-side shopping cart and its smart-checkout flow,
 * each addressed by the cart's numeric id. Cart calls return ShoppingCartApi, and every checkout
 * start, setter and proceed call returns CheckoutSummaryApi, so each step yields the updated
 * summary. Every method is a suspend function returning Response, so HTTP error statuses reach the
 * caller as a Response to inspect rather than as a thrown exception. Paths begin with a slash, so
 * Retrofit resolves them from the host root of the base URL and drops any path segment the base
 * URL carries.
 */
package com.ixvavio.farmaciasapp.io.api

import com.ixvavio.farmaciasapp.io.model.CheckoutSummaryApi
import com.ixvavio.farmaciasapp.io.model.InstallmentOptionApi
import com.ixvavio.farmaciasapp.io.model.PaymentMethodApi
import com.ixvavio.farmaciasapp.io.model.PickupWarehousesApi
import com.ixvavio.farmaciasapp.io.model.ShoppingCartAlternativeApi
import com.ixvavio.farmaciasapp.io.model.ShoppingCartApi
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ShoppingCartService {
    @GET("/mobile/v2/shopping-cart/{id}")
    suspend fun getShoppingCart(@Path("id") id: Long): Response<ShoppingCartApi>

    @GET("/mobile/v2/shopping-cart/{shoppingCartId}/alternatives")
    suspend fun getShoppingCartAlternatives(@Path("shoppingCartId") shoppingCartId: Long): Response<ShoppingCartAlternativeApi>

    @FormUrlEncoded
    @POST("/mobile/v2/shopping-cart/")
    suspend fun createShoppingCart(
        @Field("user_id") userId: Long?,
        @Field("user_token") userToken: String
    ): Response<ShoppingCartApi>

    @DELETE("/mobile/v2/shopping-cart/{id}")
    suspend fun deleteShoppingCart(@Path("id") id: Long): Response<ShoppingCartApi>

    /**
     * Adding an offer and changing its quantity share one path and the same offer and quantity
     * fields; only the HTTP verb, POST here and PUT below, tells them apart.
     */
    @FormUrlEncoded
    @POST("/mobile/v2/shopping-cart/{shoppingCartId}")
    suspend fun addShoppingCartOffer(
        @Path("shoppingCartId") shoppingCartId: Long,
        @Field("offer") offerId: Long,
        @Field("quantity") quantity: Int
    ): Response<ShoppingCartApi>

    @FormUrlEncoded
    @PUT("/mobile/v2/shopping-cart/{shoppingCartId}")
    suspend fun updateShoppingCartItemQuantity(
        @Path("shoppingCartId") shoppingCartId: Long,
        @Field("offer") offerId: Long,
        @Field("quantity") quantity: Int
    ): Response<ShoppingCartApi>

    /**
     * Removing an offer puts its id in the path rather than in a form field, unlike the add and
     * update calls above.
     */
    @DELETE("/mobile/v2/shopping-cart/{shoppingCartId}/offer/{offerId}")
    suspend fun deleteShoppingCartOffer(
        @Path("shoppingCartId") shoppingCartId: Long,
        @Path("offerId") offerId: Long
    ): Response<ShoppingCartApi>

    @GET("/mobile/v2/smart-checkout/shopping-cart/{shoppingCartId}/payment-methods")
    suspend fun getPaymentMethods(@Path("shoppingCartId") shoppingCartId: Long): Response<PaymentMethodApi>

    @GET("/mobile/v2/smart-checkout/shopping-cart/{shoppingCartId}/installment-options")
    suspend fun getInstallmentOptions(@Path("shoppingCartId") shoppingCartId: Long): Response<InstallmentOptionApi>

    @GET("/mobile/v2/smart-checkout/shopping-cart/{shoppingCartId}/pickup-options")
    suspend fun getPickupOptions(@Path("shoppingCartId") shoppingCartId: Long): Response<PickupWarehousesApi>

    @POST("/mobile/v2/smart-checkout/shopping-cart/{shoppingCartId}/start")
    suspend fun startCheckout(@Path("shoppingCartId") shoppingCartId: Long, @Query("enable_profiler") enableProfiler: Int = 1): Response<CheckoutSummaryApi>

    @FormUrlEncoded
    @PUT("/mobile/v2/smart-checkout/shopping-cart/{shoppingCartId}/pickup")
    suspend fun setPickupOption(
        @Path("shoppingCartId") shoppingCartId: Long,
        @Field("warehouse_id") warehouseId: Long,
        @Field("name") name: String,
        @Field("document") document: String
    ): Response<CheckoutSummaryApi>

    /**
     * Only method is required; the card id and change_for default to null and are then omitted
     * from the form body, so a call with just the method id sends a single field.
     */
    @FormUrlEncoded
    @PUT("/mobile/v2/smart-checkout/shopping-cart/{shoppingCartId}/payment")
    suspend fun setPaymentMethod(
        @Path("shoppingCartId") shoppingCartId: Long,
        @Field("method") methodId: Int,
        @Field("user_credit_card") userCreditCardId: Long? = null,
        @Field("change_for") changeValue: Int? = null
    ): Response<CheckoutSummaryApi>

    @FormUrlEncoded
    @PUT("/mobile/v2/smart-checkout/shopping-cart/{shoppingCartId}/installment")
    suspend fun setInstallment(@Path("shoppingCartId") shoppingCartId: Long, @Field("option") option: Int): Response<CheckoutSummaryApi>

    @POST("/mobile/v2/smart-checkout/shopping-cart/{shoppingCartId}/proceed")
    suspend fun proccedCheckout(@Path("shoppingCartId") shoppingCartId: Long): Response<CheckoutSummaryApi>
}

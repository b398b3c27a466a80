/*
 * Implements the cart calls by running each Retrofit request inside the inherited http block,
 * which works with the ApiVerifier handed to Repository.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.api.CartService
import com.ixvavio.farmaciasapp.io.common.ApiVerifier
import com.ixvavio.farmaciasapp.io.common.Repository
import org.json.JSONObject

class CartRepositoryImpl(
    apiVerifier: ApiVerifier,
    private val cartService: CartService,
) : Repository(apiVerifier), CartRepository {

    override suspend fun redoOrder(orderId: String) {
        http { cartService.redoOrder(orderId = orderId) }
    }

    override suspend fun applyCoupon(code: String) {
        // The code is wrapped in its own JSONObject under the coupon key, so it sits one level
        // deeper than the couponId that applyNewCoupon sends.
        http { cartService.applyCoupon(createJsonRequestBody("coupon" to JSONObject(mapOf("code" to code)))) }
    }

    override suspend fun deleteCoupon() {
        http { cartService.deleteCoupon() }
    }

    override suspend fun deleteNewCoupon(pharmacyId: Long) {
        http { cartService.deleteNewCoupon(pharmacyId) }
    }

    override suspend fun applyNewCoupon(pharmacyId: Long,couponId: String) {
        // pharmacyId goes to the service as a separate argument, and the JSON body carries only
        // couponId.
        http { cartService.applyNewCoupon(pharmacyId,createJsonRequestBody("couponId" to couponId )) }
    }
}

/*
 * Declares the cart and coupon calls as suspend functions. Its create pairs the implementation
 * with the remote API verifier and the Retrofit cart service.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.common.RemoteApiVerifier
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer

interface CartRepository {
    suspend fun redoOrder(orderId: String )

    suspend fun applyCoupon(code: String)

    suspend fun deleteCoupon()

    /**
     * Unlike applyCoupon and deleteCoupon, the new coupon calls take a pharmacy id.
     */
    suspend fun deleteNewCoupon(pharmacyId: Long)

    suspend fun applyNewCoupon(pharmacyId: Long,couponId: String)

    companion object {
        fun create() = CartRepositoryImpl(
            RemoteApiVerifier,
            RetrofitInitializer.cartService()
        )
    }
}

/*
 * Serializable coupon data whose reason, discount, promotion, code and pharmacy id all default to
 * null.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class CouponAPI(
    val reason: String ?= null,
    val discount: Double? = null,
    val coupon: Promotions ?= null,
    val code: String ?= null,
    val pharmacyId: Long ?= null
):Serializable

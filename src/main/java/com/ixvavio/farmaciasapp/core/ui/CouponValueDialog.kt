/*
 * Maps each coupon result string passed to CouponSection.showDialog to resource ids for the dialog
 * title, message and button text. CouponSection also compares its stored status against
 * APPLIED.statusButton to lock the apply button.
 */
package com.ixvavio.farmaciasapp.core.ui

import com.ixvavio.farmaciasapp.core.R

enum class CouponValueDialog(
    val statusButton: String,
    val title: Int,
    val message: Int,
    val textButton: Int
){
    APPLIED(
        "applied",
        R.string.label_applied_coupon,
        R.string.text_applied_coupon,
        R.string.label_understand
    ),
    INVALID(
        "invalid",
        R.string.label_invalid_coupon,
        R.string.text_invalid_coupon,
        R.string.label_understand
    ),
    UTILIZED(
        "utilized",
        R.string.label_utilized_coupon,
        R.string.text_utilized_coupon,
        R.string.label_understand
    ),
    /**
     * This is the one entry whose message CouponSection formats, using the minimum order value.
     */
    ORDEM(
        "ordem",
        R.string.label_minimum_order_dialog_title,
        R.string.text_minimum_order_coupon,
        R.string.label_understand
    ),
    SERVER_ERROR(
        "error",
        R.string.label_found_an_error,
        R.string.text_server_error_coupon,
        R.string.label_understand
    )
}

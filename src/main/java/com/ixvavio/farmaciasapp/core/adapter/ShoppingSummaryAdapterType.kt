/*
 * Row types for ShoppingSummaryAdapter; each one's ordinal serves as the view type.
 */
package com.ixvavio.farmaciasapp.core.adapter

enum class ShoppingSummaryAdapterType {
    SHOP_CART_PHARMACY_SUMMARY

}

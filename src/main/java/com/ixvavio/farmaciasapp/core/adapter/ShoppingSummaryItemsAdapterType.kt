/*
 * Row types for ShoppingSummaryItemsAdapter; each one's ordinal serves as the view type.
 */
package com.ixvavio.farmaciasapp.core.adapter

enum class ShoppingSummaryItemsAdapterType {
    SHOP_CART_ITEM_SUMMARY

}

/*
 * Shared constants: status strings, key strings, tooltip identifiers and plain numbers whose names
 * spell out their value.
 */
package com.ixvavio.farmaciasapp.core.utils

/**
 * FINISHED holds "closed", not "finished", so status checks compare against "closed" and "open".
 */
const val FINISHED = "closed"
const val OPEN = "open"

/**
 * ZERO and the hundreds and thousands are Long, while FIVE, THREE, FOURTEEN and MINUS_FIFTEEN are
 * Int; Int?.orZero() converts ZERO with toInt().
 */
const val ZERO = 0L
const val FIVE = 5
const val THREE = 3
const val ONE_HUNDRED = 100L
const val TWO_HUNDRED = 200L
const val THREE_HUNDRED = 300L
const val FIVE_HUNDRED = 500L
const val NINE_HUNDRED = 900L
const val ONE_THOUSAND = 1000L
const val THREE_THOUSAND = 3000L
const val SIX_THOUSAND = 6000L
const val EIGHT_THOUSAND = 8000L
const val MINUS_FIFTEEN = -15

const val UPDATE_BADGE_KEY = "UPDATE_BADGE_KEY"
const val DEFAULT_TICKET_IDENTIFY_KEY = "DEFAULT_TICKET_IDENTIFY_KEY"
const val TICKET_IDENTIFY_IN_MEMORY_KEY = "TICKET_IDENTIFY_IN_MEMORY_KEY"
const val OPEN_POOLING_KEY = "OPEN_POOLING_KEY"
const val UPDATE_POOLING_KEY = "UPDATE_POOLING_KEY"
/**
 * Unlike their names, these two values leave off the _KEY suffix.
 */
const val SHOWED_RATE_DIALOG_KEY = "SHOWED_RATE_DIALOG"
const val ORDER_ID_RATED_KEY = "ORDER_ID_RATED"

const val FOURTEEN = 14

const val COUPON_PAGE = "cupom-de-desconto"

const val ROWS = 15

const val COMPONENT_BUTTON_OUTLINED = "button-outlined"

const val CARD_EXPIRATION_DIGITS = 7

const val SEARCH_ENGINE_KEY = "list_offers_search"

const val SHOW_ITEMS_QUANTITY = 3

const val VC_STORE_INCOMPATIBLE = "vcStoreIncompatible"
/**
 * ADD_ITEM_CART holds "storeIncompatible", which differs from VC_STORE_INCOMPATIBLE only by the
 * prefix, so the two remain separate keys.
 */
const val ADD_ITEM_CART = "storeIncompatible"

const val TOOLTIP_KEY = "tooltipKey"
const val TOOLTIP_STORE = "tooltipStore"
const val TOOLTIP_COMPARE_PRODUCTS = "tooltipCompareProducts"
const val TOOLTIP_ORDERS_DETAIL_HELP = "tooltipOrdersDetailHelp"
const val TOOLTIP_ORDERS_DETAIL_STAR = "tooltipOrdersDetailStar"
const val TOOLTIP_SHOPPING_CART_COUPON = "tooltipShoppingCartCoupon"
const val TOOLTIP_SHOPPING_CHANGE_ADDRESS = "tooltipShoppingChangeAddress"
const val TOOLTIP_CURENT_ADDRESS = "tooltipCurrentAddress"
const val TOOLTIP_ADDRESSES = "tooltipAddresses"
const val TOOLTIP_PAYMENTS_CARD = "tooltipPaymentsCard"
const val TOOLTIP_HOME_STORES = "tooltipHomeStores"
const val TOOLTIP_HOME_ORDER_STORES = "tooltipHomeOrderStores"
const val TOOLTIP_COMPARATIVE_SELECT_ALL_ITEMS = "tooltipComparativeSelectAllItems"
const val TOOLTIP_MY_LIST_COMPARATIVE = "tooltipMyListComparative"

/**
 * The name says orders, but the value is "tooltipShoppingStar".
 */
const val TOOLTIP_ORDERS_STAR = "tooltipShoppingStar"

const val NEW_ADDRESS = "newAddress"

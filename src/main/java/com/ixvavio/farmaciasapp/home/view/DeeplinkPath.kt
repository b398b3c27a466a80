/*
 * Lists the first path segments a deep link can carry; HomeMainActivity compares each URI's first
 * segment exactly against path to pick the destination.
 */
package com.ixvavio.farmaciasapp.home.view

enum class DeeplinkPath(val path: String) {
    HOME_PATH("home"),
    CHECKOUT_PATH("checkout"),
    ORDERS_PATH("orders"),
    PROFILE_PATH("profile"),
    HELP_PATH("help"),
    PRIVACY_PATH("privacy"),
    MENU_PATH("menu"),
    SEARCH_PATH("search"),
    COMPARATIVE_VIEW("comparative_view"),
    SELLER_PATH("seller"),
    FAQ_PATH("faq"),
    DP_PATH("dp"),
    PANEL_PATH("panel"),
    CART_PATH("cart")
}

/*
 * Sends app events to Firebase Analytics, AppsFlyer and Adjust. Each public method calls the SDKs
 * directly, one after another, and returns nothing. Commerce methods turn cart items and offers
 * into Firebase item Bundles through three private helpers. Those helpers cap names at 100
 * characters and send a discount equal to the original price minus the current price. The
 * custom-event methods take an event key, usually from the nested enums, and add the user id, a
 * device token read from TokenRepository and a timestamp from getCurrentDate. purchaseEvent is the
 * only method that reads from OrderRepository, and it catches any exception, so a failed lookup or
 * log is not thrown to the caller.
 */
package com.ixvavio.farmaciasapp.io.repository

import android.content.Context
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisFirehoseRecorder
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent
import com.ixvavio.farmaciasapp.io.common.format
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.io.model.SearchOffer
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartInfo
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.io.model.ShoppingCartSummary
import java.util.Date

/**
 * Implements AnalyticsRepository with the SDK clients passed into the constructor, except Adjust,
 * which is reached through its static Adjust object. tokenRepository supplies the device token for
 * the custom events, and orderRepository is read only by purchaseEvent.
 */
class AnalyticsRepositoryImpl(private val firebaseAnalytics: FirebaseAnalytics,
                              private val appsFlyer: AppsFlyerLib,
                              private val firehose: KinesisFirehoseRecorder,
                              private val tokenRepository: TokenRepository,
                              private val orderRepository: OrderRepository) :
    AnalyticsRepository {

    /**
     * Parameter names for the custom Firebase events. The string values, not the constant names,
     * appear in the logged events; for example SHIPPING_METHOD is sent as "shipping_type".
     */
    companion object {
        const val MULTI_STORE = "multi_store"
        const val USER_ID = "user_id"
        const val DEVICE_ID = "device_id"
        const val STORE_ID = "store_id"
        const val DATE = "date"
        const val DISPLAY_NAME = "display_name"
        const val LAT = "lat"
        const val LNG = "lng"
        const val FILTER = "filter"
        const val PRODUCT_ID = "product_id"
        const val PRODUCT_EAN = "product_ean"
        const val PRODUCT_NAME = "product_name"
        const val PRODUCT_BRAND = "product_brand"
        const val PRODUCT_PRICE = "product_price"
        const val EMAIL = "email"
        const val LOGIN_DATE = "login_date"
        const val DEVICE = "device"
        const val CATEGORY = "category"
        const val ORDER_ID = "order_id"
        const val ORDER_ITEMS = "order_items"
        const val SHIPPING_METHOD = "shipping_type"
        const val SHIPPING_FARE = "shipping_fare"
        const val SHIPPING_ESTIMATION = "shipping_estimation"
        const val PAYMENT_METHOD = "payment_method"
        const val CHANGE = "change"
        const val ORDER_STATUS = "order_status"
        const val ORDER_DATE = "order_date"
        const val ORDER_RATING = "order_rating"
        const val SHOPPING_CART_ITEMS_PRICE = "shopping_cart_items_price"
        const val SHOPPING_CART_ITEMS = "shopping_cart_items"
        const val ANDROID = "android"
        const val API_ERROR = "api_error"
    }

    /**
     * Reports one sign-up to all three SDKs with the same method string. context is nullable here
     * and is passed through to AppsFlyer unchanged.
     */
    override suspend fun logSignUp(method: String, context: Context?) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP) {
            param(FirebaseAnalytics.Param.METHOD, method)
        }


        // Logs an app event.

        val eventValues = mapOf(

                "af_registration_method" to method
        )
        appsFlyer.logEvent(context, "af_complete_registration", eventValues)

        // Sends an Adjust event.
        val adjustEvent = AdjustEvent(AdjustEvents.SIGNUP.key)
        // Adjust receives the method as a callback parameter, which it returns to the configured
        // callback rather than storing as event revenue.
        adjustEvent.addCallbackParameter("method", method)
        Adjust.trackEvent(adjustEvent)
    }

    /**
     * Firebase VALUE is the unit offer price as it stands, with no quantity, because a view has no
     * quantity.
     */
    override suspend fun logViewItem(currency: String, searchOffer: SearchOffer, context: Context) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM) {
            param(FirebaseAnalytics.Param.CURRENCY, currency)
            param(FirebaseAnalytics.Param.VALUE, searchOffer.offer.price)
            param(FirebaseAnalytics.Param.ITEMS, offerToBundle(searchOffer))
        }

        // AppsFlyer values are all strings, so the price and product id are converted with
        // toString before they go into the map.
        val eventValues = mapOf(

                "af_currency" to currency,
                "af_content_type" to "product",
                "af_price" to searchOffer.offer.price.toString(),
                "af_content_id" to searchOffer.product.id.toString()

        )

        // Logs an app event.
        appsFlyer.logEvent(context, "af_content_view", eventValues)
        // Sends an Adjust event.
        val adjustEvent = AdjustEvent((AdjustEvents.VIEW_ITEM.key))
        // Adjust identifies the viewed item by product id, the same id sent as af_content_id.
        adjustEvent.addCallbackParameter("item_id", searchOffer.product.id.toString())
        Adjust.trackEvent(adjustEvent)
    }

    /**
     * Overload that logs to Firebase only. A null price counts as 0.0, so VALUE is 0.0 for any
     * quantity; price 2.5 with quantity 4 gives 10.0. A null offerId becomes the text "null"
     * through Kotlin's nullable toString.
     */
    override suspend fun logAddToCart(currency: String, offerId: Long?, quantity: Int, name: String?, price: Double?) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART) {
            param(FirebaseAnalytics.Param.CURRENCY, currency)
            param(FirebaseAnalytics.Param.VALUE, (price ?: 0.0) * quantity)
            param(FirebaseAnalytics.Param.ITEM_ID, offerId.toString())
            // A null name is sent as an empty string, and longer names are cut to their first 100
            // characters.
            param(FirebaseAnalytics.Param.ITEM_NAME, name.orEmpty().take(100))
        }
    }

    /**
     * Firebase-only overload keyed by ids. VALUE is the unit price, or 0.0 when the price is null.
     * The warehouse id goes out as LOCATION_ID, and a null id becomes the text "null".
     */
    override suspend fun logViewItem(currency: String, offerId: Long?, warehouseId: Long?, name: String?, price: Double?) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM) {
            param(FirebaseAnalytics.Param.CURRENCY, currency)
            param(FirebaseAnalytics.Param.VALUE, price ?: 0.0)
            param(FirebaseAnalytics.Param.ITEM_ID, offerId.toString())
            param(FirebaseAnalytics.Param.ITEM_NAME, name.orEmpty().take(100))
            param(FirebaseAnalytics.Param.LOCATION_ID, warehouseId.toString())
        }
    }

    /**
     * Sends the add-to-cart to all three SDKs. The AppsFlyer map is built first, and its af_price
     * is the line total (price times quantity) as a string; price 3.0 with quantity 2 gives "6.0".
     */
    override suspend fun logAddToCart(currency: String, shoppingCartItem: ShoppingCartItem, quantity: Int, context: Context) {

        val eventValues = mapOf(
                "af_currency" to currency,
                "af_content_type" to "product",
                "af_content_id" to shoppingCartItem.productId.toString(),
                "af_price" to (shoppingCartItem.price * quantity).toString()
            )


            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART) {
                param(FirebaseAnalytics.Param.CURRENCY, currency)
                // The line total passed here is the same one sent to AppsFlyer, while the item
                // Bundle carries the unit price and the item's own quantity field.
                param(FirebaseAnalytics.Param.VALUE, (shoppingCartItem.price * quantity))
                param(FirebaseAnalytics.Param.ITEMS, productToBundle(shoppingCartItem))
            }

        appsFlyer.logEvent(context, "af_add_to_cart", eventValues)
            // Sends an Adjust event.

        val adjustEvent = AdjustEvent((AdjustEvents.ADD_TO_CART.key))
        // Adjust gets the product id and the quantity argument as string callback parameters.
        adjustEvent.addCallbackParameter("item_id", shoppingCartItem.productId.toString())
        adjustEvent.addCallbackParameter("quantity", quantity.toString())
        Adjust.trackEvent(adjustEvent)
    }

    /**
     * Logs removals to Firebase only. VALUE is the removed line total, worked out the same way as
     * for add-to-cart.
     */
    override suspend fun logRemoveFromCart(currency: String, shoppingCartItem: ShoppingCartItem, quantity: Int, context: Context) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART) {
            param(FirebaseAnalytics.Param.CURRENCY, currency)
            param(FirebaseAnalytics.Param.VALUE, (shoppingCartItem.price * quantity))
            param(FirebaseAnalytics.Param.ITEMS, productToBundle(shoppingCartItem))
        }
    }

    /**
     * Sends the same search term to all three SDKs under each SDK's own key name.
     */
    override suspend fun logSearch(searchTerm: String, context: Context) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH) {
            param(FirebaseAnalytics.Param.SEARCH_TERM, searchTerm)
        }
        val eventValues = mapOf(

                "af_search_string" to searchTerm
        )
        appsFlyer.logEvent(context, "af_search", eventValues)
        // Sends an Adjust event.
        val adjustEvent = AdjustEvent(AdjustEvents.SEARCH.key)
        adjustEvent.addCallbackParameter("search_term", searchTerm )
        Adjust.trackEvent(adjustEvent)
    }

    /**
     * VALUE is the caller's price as given and is not recomputed from the items, so the caller
     * must keep the two consistent.
     */
    override suspend fun logBeginCheckout(currency: String, price: Double, shoppingCartItems: List<ShoppingCartItem>) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT) {
            param(FirebaseAnalytics.Param.CURRENCY, currency)
            param(FirebaseAnalytics.Param.VALUE, price)
            param(FirebaseAnalytics.Param.ITEMS, shoppingCartItemsToBundle(shoppingCartItems))
        }
    }

    /**
     * Picks one summary from allTotals. An empty or null pickupAuthorizedPerson selects the first
     * "DELIVERY" total, and any other value selects the first "PICKUP" total. A null cart, or no
     * matching type, leaves deliveryTotal null.
     */
    override suspend fun logPurchase(currency: String, shoppingCartInfo: ShoppingCartInfo?, shoppingCart: ShoppingCart?, context: Context) {
        val deliveryTotal: ShoppingCartSummary?
        if (shoppingCartInfo?.pickupAuthorizedPerson.isNullOrEmpty())
            deliveryTotal = shoppingCart?.allTotals?.firstOrNull { cartTotal -> cartTotal.shippingType == "DELIVERY" }
        else
            deliveryTotal = shoppingCart?.allTotals?.firstOrNull { cartTotal -> cartTotal.shippingType == "PICKUP" }
        // Flattens the products of every sub-cart into one list, so Firebase receives all
        // purchased items in a single event; a null cart gives an empty list.
        val items = arrayListOf<ShoppingCartItem>()
        shoppingCart?.carts?.forEach {
            items.addAll(it.products)
        }

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE) {
            param(FirebaseAnalytics.Param.CURRENCY, currency)
            // VALUE and SHIPPING are added only when the chosen summary has them, so a purchase
            // with no matching total logs only currency and items.
            deliveryTotal?.total?.let { param(FirebaseAnalytics.Param.VALUE, it) }
            deliveryTotal?.shippingCost?.let { param(FirebaseAnalytics.Param.SHIPPING, it) }
            param(FirebaseAnalytics.Param.ITEMS, shoppingCartItemsToBundle(items))
        }


        // Logs an app event.
        val eventValues = mapOf(

                "af_currency" to currency,
                "af_revenue" to deliveryTotal?.total.toString()

        )

        // af_revenue is the nullable total's toString, so a missing summary or total sends the
        // text "null".
        appsFlyer.logEvent(context, "af_purchase", eventValues)

        // Repeats the same rule used for deliveryTotal, so the per-cart Adjust revenue uses the
        // same shipping type as the Firebase total.
        val shippingType = if (shoppingCartInfo?.pickupAuthorizedPerson.isNullOrEmpty()) "DELIVERY" else "PICKUP"
        // Tracks one Adjust purchase per sub-cart. With two carts, two events go out, each with
        // that cart's own total as revenue. A cart with no total of the chosen type is still
        // tracked, only without revenue.
        shoppingCart?.carts?.forEach {
            // Sends an Adjust event.
            val adjustEvent = AdjustEvent((AdjustEvents.PURCHASE.key))
            val cartTotal = it.totals.firstOrNull { cartTotal -> cartTotal.shippingType == shippingType }
            cartTotal?.let {
                adjustEvent.setRevenue(it.total, currency)
            }

            /*
            * Here we pass currency as the second argument.
            * */


            Adjust.trackEvent(adjustEvent)
        }

    }

    /**
     * Builds one Firebase item Bundle per cart item. Names longer than 100 characters keep their
     * first 100, so a 130-character name is cut at 100. Discount is priceOriginal minus price, so
     * 12.0 and 9.5 give 2.5. A negative difference is sent unchanged.
     */
    private fun shoppingCartItemsToBundle(shoppingCartItems: List<ShoppingCartItem>): Array<Bundle> {
        val items = arrayListOf<Bundle>()
        shoppingCartItems.forEach {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, it.productId.toString())
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, it.name.substring(0, if (it.name.length > 100) 100 else it.name.length))
            bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, it.brand)
            bundle.putDouble(FirebaseAnalytics.Param.PRICE, it.price)
            bundle.putInt(FirebaseAnalytics.Param.QUANTITY, it.quantity)
            bundle.putDouble(FirebaseAnalytics.Param.DISCOUNT, it.priceOriginal - it.price)
            // The Bundle copy constructor copies the fields set above into a new Bundle, and that
            // copy is what goes into the returned array.
            val product = Bundle(bundle)
            product.putInt(FirebaseAnalytics.Param.QUANTITY, it.quantity)
            items.add(product)
        }
        return items.toTypedArray()
    }

    /**
     * Single-item version of shoppingCartItemsToBundle. It applies the same truncation and
     * discount rules and returns an array of exactly one Bundle, which is the form Firebase ITEMS
     * expects.
     */
    private fun productToBundle(shoppingCartItem: ShoppingCartItem): Array<Bundle> {
        val items = arrayListOf<Bundle>()
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, shoppingCartItem.productId.toString())
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, shoppingCartItem.name.substring(0, if (shoppingCartItem.name.length > 100) 100 else shoppingCartItem.name.length))
        bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, shoppingCartItem.brand)
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, shoppingCartItem.price)
        bundle.putInt(FirebaseAnalytics.Param.QUANTITY, shoppingCartItem.quantity)
        bundle.putDouble(FirebaseAnalytics.Param.DISCOUNT, shoppingCartItem.priceOriginal - shoppingCartItem.price)
        val product = Bundle(bundle)
        product.putInt(FirebaseAnalytics.Param.QUANTITY, shoppingCartItem.quantity)
        items.add(product)
        return items.toTypedArray()
    }

    /**
     * Builds the one-item array for a viewed offer. A null brand becomes an empty string, the
     * pharmacy id is sent as LOCATION_ID, and no quantity is set because a view has none.
     */
    private fun offerToBundle(offer: SearchOffer): Array<Bundle> {
        val items = arrayListOf<Bundle>()
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, offer.product.id.toString())
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, offer.product.name.substring(0, if (offer.product.name.length > 100) 100 else offer.product.name.length))
        bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, offer.product.brand?.name ?: "")
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, offer.offer.price)
        bundle.putDouble(FirebaseAnalytics.Param.DISCOUNT, offer.offer.priceOriginal - offer.offer.price)
        bundle.putString(FirebaseAnalytics.Param.LOCATION_ID, offer.pharmacy.id.toString())
        val product = Bundle(bundle)
        items.add(product)
        return items.toTypedArray()
    }


    /**
     * Adjust event tokens, one per tracked action. Each key string is passed as-is to the
     * AdjustEvent constructor.
     */
    enum class AdjustEvents(val key: String) {
        LOGIN("lkxg6k"),
        SIGNUP("7gg7gp"),
        ADD_TO_CART("m62rxj"),
        ADD_TO_WISHLIST("rg5bqq"),
        PURCHASE("efbndl"),
        SEARCH("nxiuie"),
        VIEW_ITEM("lt899p")
    }

    /**
     * Logs a custom event named by key with the user id, device token, timestamp and multiStore.
     * storeId is added only when it is non-null. The optional pair adds one extra parameter, named
     * by its first value and holding its second.
     */
    override suspend fun navigationalPayload(key: String, storeId: Long?, multiStore: String, userId: String, params: Pair<String, String>?) {
        // A token is requested on every call. If there is no token or no device token, DEVICE_ID
        // is sent as an empty string rather than left out.
        val token = tokenRepository.getToken("client_credentials", "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", "mobile_all")
        val deviceId = token?.deviceToken
        firebaseAnalytics.logEvent(key) {
            param(USER_ID, userId)
            param(DEVICE_ID, deviceId ?: "")
            storeId?.let {
                param(STORE_ID, storeId)
            }
            param(DATE,getCurrentDate())
            param(MULTI_STORE, multiStore)

            params?.let {
                it.first?.let { firstParam ->
                    param(firstParam, it.second)
                }
            }
        }
    }

    /**
     * Custom event for users who are not signed in. Latitude and longitude are checked one by one,
     * so either can be present without the other.
     */
    override suspend fun unloggedPayload(key: String, userId: String, lat: Double?, lng: Double?) {
        val token = tokenRepository.getToken("client_credentials", "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", "mobile_all")
        val deviceId = token?.deviceToken

        firebaseAnalytics.logEvent(key) {
            param(USER_ID, userId)
            param(DEVICE_ID, deviceId ?: "")
            lat?.let {
                param(LAT, lat)
            }
            lng?.let {
                param(LNG, lng)
            }
            param(DATE,getCurrentDate())
        }
    }

    /**
     * Logs only the event name. Passing null as the Bundle sends no parameters.
     */
    override suspend fun noPayloadEvent(key: String) {
        firebaseAnalytics.logEvent(key, null)
    }

    /**
     * Always logs under the ORDER_FAILED key, whatever the caller's context, with the error text
     * as the only parameter.
     */
    override suspend fun errorEvent(error: String) {
        firebaseAnalytics.logEvent(FirebaseCheckoutInternalEvents.ORDER_FAILED.key) {
            param(API_ERROR, error)
        }
    }

    /**
     * Loads the order before logging. If getOrder returns null, the method returns without logging
     * anything. Any exception from the repositories or the SDK is caught in the catch block below.
     */
    override suspend fun purchaseEvent(orderId: String, userId: String, multiStore: String) {
        try {
            val order = orderRepository.getOrder(orderId)?: return
            val token = tokenRepository.getToken("client_credentials", "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", "mobile_all")
            val deviceId = token?.deviceToken
            firebaseAnalytics.logEvent(FirebaseCheckoutInternalEvents.ORDER_CREATED.key) {
                param(USER_ID, userId)
                param(DATE,getCurrentDate())
                param(DEVICE_ID, deviceId ?: "")
                // joinToString uses its default ", " separator, so products 5 and 9 become "5, 9".
                // ordersEvent formats the same field as "[5, 9]".
                param(ORDER_ITEMS, order.items.joinToString { it.productId.toString() })
                param(SHOPPING_CART_ITEMS_PRICE, order.amount)
                param(SHIPPING_METHOD, order.shipping.type)
                param(SHIPPING_FARE, order.shipping.cost)
                // The expected date is sent as its toString text, so its format depends on that
                // type's toString.
                param(SHIPPING_ESTIMATION, order.shipping.expectedShippingDate.toString())
                param(MULTI_STORE, multiStore)
                param(PAYMENT_METHOD, order.payment.method)
                // The change amount is added only when changeFor is set, which lets the event show
                // whether change was requested.
                order.payment.changeFor?.let {
                    param(CHANGE, it)
                }
                param(STORE_ID, order.pharmacy.id)
                param(ORDER_ID,orderId)
            }
        }catch (e: Exception){
            // Failures while logging are ignored
        }
    }

    /**
     * Forwards any number of string pairs as parameters. With null params the event has no
     * parameters. A repeated field name keeps the last value, because each param call puts into
     * the same Bundle.
     */
    override suspend fun homeEvent(key: String, params: List<Pair<String, String>>?) {
        firebaseAnalytics.logEvent(key) {
            if (params!=null){
                for ((field, value) in params) {
                    param(field, value)
                }
            }
        }
    }

    /**
     * Sends the email itself as a parameter, along with the login time and the fixed value
     * "android" as DEVICE.
     */
    override suspend fun loginEvent(key: String, email: String) {
        firebaseAnalytics.logEvent(key) {
            param(EMAIL, email)
            param(LOGIN_DATE, getCurrentDate())
            param(DEVICE, ANDROID)
        }
    }

    /**
     * Logs an order snapshot for the key. ORDER_ITEMS is the List toString of product ids, such as
     * "[5, 9]". The rating is added as a Long only when a score exists.
     */
    override suspend fun ordersEvent(key: String, order: Order, userId: String) {
        firebaseAnalytics.logEvent(key) {
            param(USER_ID, userId)
            param(DATE, getCurrentDate())
            param(ORDER_ID, order.id)
            param(STORE_ID, order.pharmacy.id)
            param(ORDER_ITEMS, order.items.map { it.productId }.toString())
            param(ORDER_STATUS, order.status.status)
            param(ORDER_DATE, order.createdAt.toString())
            order.rating?.orderScore?.let {
                param(ORDER_RATING, it.toLong())
            }
        }
    }


    /**
     * Adjust-only event with the product id as the item_id callback parameter.
     */
    override suspend fun logAddToWishList(productId: Long) {
        val adjustEvent = AdjustEvent(AdjustEvents.ADD_TO_WISHLIST.key)
        adjustEvent.addCallbackParameter("item_id", productId.toString() )
        Adjust.trackEvent(adjustEvent)
        }

    /**
     * The email is set as an Adjust session callback parameter rather than on the event. It
     * therefore applies to this event and to later events in the session. The value sent is the
     * decimal text of the email's String.hashCode, so the same email always gives the same value.
     */
    override suspend fun logSignIn(email: String) {
        val adjustEvent = AdjustEvent(AdjustEvents.LOGIN.key)
        Adjust.addSessionCallbackParameter("email", email.hashCode().toString() )

        Adjust.trackEvent(adjustEvent)
    }


    /**
     * Reads the device's current time on each call and formats it with the format extension from
     * io.common using the pattern below. Every custom event that has a DATE or LOGIN_DATE
     * parameter uses this method.
     */
    private fun getCurrentDate(): String {
        return Date().format("yyyy-MM-dd\\'T\\'HH:mm:ss")
    }


    /**
     * Event names for the home screen. The key string becomes the Firebase event name when a
     * caller passes it as key to one of the custom-event methods.
     */
    enum class FirebaseHomeInternalEvents(val key: String) {
        ENTRY_HOME("event_entry_home"),
        ENTRY_STORE("click_store_card"),
        ADD_TO_CART("click_item_addToCart"),
        REMOVE_FROM_CART("click_item_removeFromCart"),
        OPEN_PRODUCT("click_product_card"),
        SEARCH("click_search"),
        CAROUSEL_DISPLAY_MORE("click_display_more"),
        SLIDER_BANNER("click_top_banner"),
        CAROUSEL_BANNER("click_bottom_banner"),
        CLICK_CATEGORY("click_carousel_category"),
        EXIT_HOME("event_exit_home"),
        CTA_LOGIN_HOME("cta_login_home"),
    }

    /**
     * Event names for the search screen. Its item and store tabs have separate keys, and the login
     * prompts have separate keys for the item and store results.
     */
    enum class FirebaseSearchInternalEvents(val key: String) {
        ENTRY_SEARCH("event_entry_search"),
        SEARCH_ITEM("click_search_itemTab"),
        SEARCH_STORE("click_search_storeTab"),
        OPEN_PRODUCT("click_search_product"),
        OPEN_STORE("click_search_store"),
        FILTERS("click_search_filters"),
        SUGGESTED_FILTERS("click_search_suggestedFilters"),
        EXIT_SEARCH("event_exit_search"),
        CTA_LOGIN_SEARCH("cta_login_search"),
        CTA_LOGIN_SEARCH_RESULTS_ITEMS("cta_login_search_results_items"),
        CTA_LOGIN_SEARCH_RESULTS_STORES("cta_login_search_results_stores"),
    }

    /**
     * Event names for login and sign-up, with one key for each provider (email, Facebook and
     * Google) in each flow.
     */
    enum class FirebaseLoginInternalEvents(val key: String){
        LOGIN_EMAIL("event_login_email"),
        CODE_CONFIRMED("event_login_emailConfirmed"),
        LOGIN_FACEBOOK("event_login_facebook"),
        LOGIN_GOOGLE("event_login_google"),
        SIGNUP_EMAIL("event_signUp_email"),
        SIGNUP_FACEBOOK("event_signUp_facebook"),
        SIGNUP_GOOGLE("event_signUp_google")
    }

    /**
     * Event names for the store screen. Most of them end in "_SI", which keeps them apart from the
     * home-screen events with the same meaning.
     */
    enum class FirebaseStoreInternalEvents(val key: String){
        SAVE_STORE("click_save_store"),
        UNSAVE_STORE("click_unsave_store"),
        MORE_INFO("click_store_moreInfo"),
        ADD_TO_CART("click_addToCart_SI"),
        REMOVE_FROM_CART("click_removeFromCart_SI"),
        /**
         * This key string is also used by
         * FirebaseProductDetailInternalEvents.DECREASE_ITEM_QUANTITY, so both arrive in Firebase
         * as a single event name.
         */
        DECREASE_ITEM_QUANTITY("click_decrease_item_PD"),
        OPEN_PRODUCT("click_product_card_SI"),
        SEARCH("click_search_SI"),
        CAROUSEL_DISPLAY_MORE("click_display_more_SI"),
        SLIDER_BANNER("click_top_banner_SI"),
        CAROUSEL_BANNER("click_bottom_banner_SI"),
        CLICK_CATEGORY("click_carousel_category_SI"),
    }

    /**
     * Event names for the product detail screen. Most end in "_PD", and the entry and exit events
     * frame a visit.
     */
    enum class FirebaseProductDetailInternalEvents(val key: String){
        SAVE_PRODUCT("click_save_product"),
        UNSAVE_PRODUCT("click_unsave_product"),
        ENTRY_PD("event_entry_productDetails"),
        ADD_TO_CART("click_addToCart_PD"),
        INCREASE_ITEM_QUANTITY("click_increase_item_PD"),
        DECREASE_ITEM_QUANTITY("click_decrease_item_PD"),
        BUY_NOW("click_buy_now_PD"),
        DISCOVER_PRODUCT("click_discover_product"),
        RELATED_PRODUCTS("click_related_products"),
        OPEN_PREVIEW_RELATED_PRODUCTS("click_related_products_quick_item_PD"),
        ADD_TO_CART_PREVIEW_RELATED_PRODUCTS("click_addToCart_quick_item_PD"),
        EXIT_PD("event_exit_productDetails"),
    }

    /**
     * Event names for the side menu, with one click key for each menu option plus entry and exit
     * events.
     */
    enum class FirebaseMenuInternalEvents(val key: String){
        ENTRY_MENU("event_entry_menu"),
        PROFILE("click_menu_profile"),
        ADDRESS("click_menu_address"),
        WALLET("click_menu_wallet"),
        PRIVACY("click_menu_privacy"),
        HELP("click_menu_help"),
        LOGOUT("click_menu_logout"),
        EXIT_MENU("event_exit_menu"),
    }

    /**
     * Event names for address management. The two entry keys record whether the screen was opened
     * from the header or from the menu.
     */
    enum class FirebaseAddressInternalEvents(val key: String){
        OPEN_FROM_HEADER("event_entry_addresses_fromHeader"),
        OPEN_FROM_MENU("event_entry_addresses_fromMenu"),
        NEW_ADDRESS("click_newAddress"),
        CLICK_LOCATION("click_newAddress_useLocation"),
        SAVE_ADDRESS("click_save_address"),
        SELECT("click_select_address"),
        EDIT("click_edit_address"),
        DELETE("click_delete_address"),
        EXIT_ADDRESS("event_exit_addresses"),
        CTA_LOGIN_ADDRESS("cta_login_address_dialog"),
    }

    /**
     * Event names for the checkout flow. ORDER_FAILED and ORDER_CREATED are logged by errorEvent
     * and purchaseEvent in this class.
     */
    enum class FirebaseCheckoutInternalEvents(val key: String){
        OPEN_STORE("click_store"),
        QUANTITY_CHANGED("click_set_qty_button"),
        EMPTY_CART("click_empty_cart"),
        GO_TO_SHIPPING("click_choose_delivery"),
        BACK_TO_CART("click_back_to_cart"),
        CHOOSE_DELIVERY("click_choose_receive"),
        CHOOSE_PICKUP("click_choose_takeout"),
        GO_TO_PAYMENT("click_go_to_payment"),
        BACK_TO_SHIPPING("click_back_to_shipping"),
        PAYMENT_ONLINE("click_payment_online"),
        PAYMENT_OFFLINE("click_payment_delivery"),
        PAYMENT_CREDIT("click_payment_creditcard"),
        PAYMENT_DEBIT("click_payment_debitcard"),
        PAYMENT_MONEY("click_payment_money"),
        GO_TO_ORDER("click_follow_request"),
        FINISH_ORDER("click_finish_request"),
        ORDER_FAILED("order_failed"),
        ORDER_CREATED("order_created"),
    }

    /**
     * Event names for the order list and order detail screens, each with its own entry and exit
     * pair.
     */
    enum class FirebaseOrderInternalEvents(val key: String){
        OPEN_ORDERS("event_entry_myOrders"),
        CLICK_ORDER("click_order"),
        CLICK_RATING("click_order_rating"),
        CLICK_REDO_ORDER("click_repeat_order"),
        EXIT_ORDERS("event_exit_myOrders"),
        OPEN_ORDER("event_entry_orderDetails"),
        CLICK_ORDER_HISTORY("click_order_history"),
        HELP("click_help"),
        ORDER_RECEIVED("click_order_received"),
        EXIT_ORDER("event_exit_orderDetails"),
    }

    /**
     * Event names for the feature-update walkthrough, all ending in "_FU".
     */
    enum class FirebaseFeatureUpdateInternalEvents(val key: String){
        CLICK_SKIP("click_skip_FU"),
        CLICK_NEXT1("click_next1_FU"),
        CLICK_NEXT2("click_next2_FU"),
        CLICK_GO_TO_HOME("click_goToHome_FU"),
        CLICK_GO_TO_COMPARATIVE("click_goToComparative_FU"),
    }

    /**
     * Event names for the comparative view, covering its tabs, list building, filters and adding
     * to the cart.
     */
    enum class FirebaseComparativeViewInternalEvents(val key: String){
        OPEN_COMPARATIVE_VIEW("event_entry_comparativeView"),
        CLICK_FAVORITES("click_comparativeView_favorites"),
        CLICK_STORES("click_comparativeView_stores"),
        CLICK_PRODUCTS("click_comparativeView_products"),
        CLICK_NEW_LIST("click_comparativeView_new_list"),
        CLICK_ADD_ITEM("click_comparativeView_new_item"),
        CLICK_COMPARE("click_comparativeView_offers"),
        FILTERS("click_comparativeView_filters"),
        SUGGESTED_FILTERS("click_comparativeView_quick_filter"),
        ADD_TO_CART("click_comparativeView_add_to_cart"),

    }
}

/*
 * Builds every Intent the app uses to move between screens, and starts nothing itself. Each
 * builder begins from one of two private helpers. One is an explicit Intent naming an Activity
 * class under PACKAGE; the other is a broadcast limited to this app's package. The builder then
 * adds the extras and flags its target needs, and the caller starts or sends the result. Flags
 * stack: screen adds NEW_TASK for a non-Activity context, clearTop adds CLEAR_TOP and SINGLE_TOP,
 * and clearTask adds NEW_TASK and CLEAR_TASK.
 */
package com.ixvavio.farmaciasapp.actions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import com.ixvavio.farmaciasapp.exception.IoException
import com.ixvavio.farmaciasapp.io.model.PoliticType
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.io.model.Store

/**
 * Navigation hub: every open* builds the Intent that starts a screen with the extras that screen
 * reads, and the see* members build the broadcasts HomeFragment registers. It sits below the
 * feature packages, so their Activities are named by class name.
 */
object Actions {

    /**
     * Prefix of every class name given to screen, so "home.view.HomeMainActivity" becomes
     * "com.ixvavio.farmaciasapp.home.view.HomeMainActivity".
     */
    private const val PACKAGE = "com.ixvavio.farmaciasapp"

    /**
     * setClassName(Context, String) takes the component's package from the context, so the full
     * class name must exist in this app. A misspelt name only fails when the Intent is started.
     */
    private fun screen(context: Context, className: String) =
        Intent().setClassName(context, "$PACKAGE.$className").apply {
            // Services and the application context have no task to start an Activity in.
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

    /**
     * Returns the same Intent so it chains inside apply blocks and call chains; with clear false
     * it adds nothing.
     */
    private fun Intent.clearTask(clear: Boolean) = apply {
        // The started Activity becomes the root of a fresh task and every Activity already in that
        // task is finished.
        if (clear) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    /** Broadcasts stay inside the app: HomeFragment registers its receivers as not exported. */
    private fun broadcast(context: Context, action: String) =
        Intent(action).setPackage(context.packageName)

    /**
     * Several parameters are aliases for one extra. SMART_ACTION takes the first non-null of
     * smartAction, action, navigateTo, so openHome(ctx, action = a, navigateTo = b) puts a.
     * DEEPLINK takes the first non-null of deepLink, deeplink, homeURI, data.
     */
    fun openHome(
        context: Context,
        smartAction: SmartAction? = null,
        action: SmartAction? = null,
        navigateTo: SmartAction? = null,
        deepLink: Uri? = null,
        deeplink: Uri? = null,
        homeURI: Uri? = null,
        data: Uri? = null,
        store: Store? = null,
        fromDeepLink: Boolean = false,
        fromOtherApp: Boolean = false,
        fromNotification: Boolean = false,
        clearTop: Boolean = true,
        clearBackStack: Boolean = false,
        openCart: Boolean = false
    ): Intent = screen(context, "home.view.HomeMainActivity").apply {
        (smartAction ?: action ?: navigateTo)?.let { putExtra("SMART_ACTION", it) }
        (deepLink ?: deeplink ?: homeURI ?: data)?.let { putExtra("DEEPLINK", it) }
        // Same PHARMACY_OBJECT key that the openNewPharmacy broadcast carries.
        store?.let { putExtra("PHARMACY_OBJECT", it) }
        // If home is already in the task, the Activities above it are finished and the existing
        // instance gets this Intent through onNewIntent instead of being recreated; clearTop =
        // false skips this.
        if (clearTop) addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Applied after the clear-top flags, so clearBackStack = true sets both groups at once.
        clearTask(clearBackStack)
    }

    /**
     * clearTask and clearBackStack are two names for one switch: either one being true clears the
     * task.
     */
    fun openSignIn(
        context: Context,
        clearTask: Boolean = false,
        fromAction: Boolean = false,
        router: Boolean = true,
        clearBackStack: Boolean = false,
        smartAction: SmartAction? = null,
        uri: Uri? = null
    ): Intent = screen(context, "signIn.view.OnboardingActivity").apply {
        // Uses the same SMART_ACTION and DEEPLINK keys as openHome.
        smartAction?.let { putExtra("SMART_ACTION", it) }
        uri?.let { putExtra("DEEPLINK", it) }
        // The OR makes clearTask(false) a no-op only when both inputs are false.
        clearTask(clearTask || clearBackStack)
    }

    /**
     * Lower-case alias that forwards only the context and clearTask; every other option keeps its
     * default.
     */
    fun openSignin(context: Context, clearTask: Boolean = false): Intent = openSignIn(context, clearTask)

    /**
     * deeplink takes precedence over uri when both are given.
     */
    fun openAddress(
        context: Context,
        finish: Boolean = false,
        smartAction: SmartAction? = null,
        deeplink: Uri? = null,
        uri: Uri? = null
    ): Intent = screen(context, "address.view.AddressMainActivity").apply {
        smartAction?.let { putExtra("SMART_ACTION", it) }
        (deeplink ?: uri)?.let { putExtra("DEEPLINK", it) }
        // finish = true clears the task, leaving the address screen as the only Activity in it.
        clearTask(finish)
    }

    /**
     * Arguments of search_nav_graph's start destination. As a broadcast HomeFragment navigates
     * the search graph with them; started, SearchMainActivity takes this action.
     */
    fun openSearch(
        context: Context,
        resourceId: String? = null,
        searchTerm: String? = null,
        brandName: String? = null,
        productAlternativesId: String? = null,
        pharmacyId: String? = null,
        successGoBack: Boolean = false,
        firstStore: String? = null
    ): Intent = broadcast(context, "action.search.open").apply {
        // Only given values: a null entry would fail a non-nullable argument of the graph.
        resourceId?.let { putExtra("RESOURCE_ID", it) }
        // The same TITLE key is used by openPolitics, where it holds a string resource id instead
        // of text.
        searchTerm?.let { putExtra("SEARCH_TERM", it) }
        // brandName travels as TITLE, which resolveAction fills with the list or action name.
        brandName?.let { putExtra("TITLE", it) }
        // productAlternativesId travels as PRODUCT_ID.
        productAlternativesId?.let { putExtra("PRODUCT_ID", it) }
        (pharmacyId ?: firstStore)?.let { putExtra("PHARMACY_ID", it) }
        // Always put, false by default, unlike the optional extras above; pharmacyId wins over
        // firstStore just before.
        putExtra("ORIGIN_HOME", successGoBack)
    }

    /**
     * store is required, so this broadcast always carries PHARMACY_OBJECT.
     */
    fun openNewPharmacy(context: Context, store: Store): Intent =
        broadcast(context, "action.new.pharmacy.see").putExtra("PHARMACY_OBJECT", store)

    /**
     * The broadcasts from here down carry no extras; the action string alone tells the receiver
     * what happened.
     */
    fun cartQuantityChanged(context: Context): Intent = broadcast(context, "action.cart.quantity.changed")

    fun seeOffers(context: Context): Intent = broadcast(context, "action.offers.see")

    fun seeOrders(context: Context): Intent = broadcast(context, "action.orders.see")

    fun seeShoppingCart(context: Context): Intent = broadcast(context, "action.shopping.cart.see")

    fun seeMenu(context: Context): Intent = broadcast(context, "action.menu.see")

    fun removeBadgeComparativeView(context: Context): Intent =
        broadcast(context, "action.comparativeview.remove.badge")

    fun resolveMainMenuBadge(context: Context): Intent = broadcast(context, "action.mainmenu.resolve.badge")

    /**
     * Search actions open the search screen (the list name as its title); every other type is
     * handled by home, which reads SMART_ACTION (open_page, open_store, open_user_shopping_cart,
     * comparative_view).
     */
    fun resolveAction(
        context: Context,
        action: SmartAction,
        listName: String? = null,
        actionName: String? = null,
        pharmacyId: String? = null
    ): Intent = when (action.type) {
        "open_search" -> openSearch(
            context,
            resourceId = action.resourceId ?: action.identifier,
            brandName = listName ?: actionName,
            pharmacyId = pharmacyId
        ).setClassName(context, "$PACKAGE.search.view.SearchMainActivity")
        else -> openHome(context, smartAction = action)
    }

    /**
     * The policy goes in as its ordinal, so reading it back depends on the declaration order of
     * PoliticType; title is a string resource id sent as an Int.
     */
    fun openPolitics(context: Context, @StringRes title: Int, currentPolitic: PoliticType): Intent =
        screen(context, "politics.view.PoliticsActivity")
            .putExtra("TITLE", title)
            .putExtra("CURRENT_POLITIC", currentPolitic.ordinal)

    /**
     * Overload sending a link instead of an ordinal; a null politicsLink is put as a null String
     * extra.
     */
    fun openPolitics(context: Context, @StringRes titleRes: Int, politicsLink: String?): Intent =
        screen(context, "politics.view.PoliticsActivity")
            .putExtra("TITLE", titleRes)
            .putExtra("POLITICS_LINK", politicsLink)

    /**
     * Keys here are lower-case names, unlike the upper-case keys elsewhere; coordinates travel as
     * Float.
     */
    fun openPharmacyMap(
        context: Context,
        pharmacyName: String,
        pharmacyAddress: String,
        lat: Float,
        lng: Float
    ): Intent = screen(context, "pharmacy.view.PharmacyMapActivity")
        .putExtra("pharmacyName", pharmacyName)
        .putExtra("pharmacyAddress", pharmacyAddress)
        .putExtra("lat", lat)
        .putExtra("lng", lng)

    /**
     * Both ids are Long extras, so the receiver has to read them as longs.
     */
    fun openPharmacy(context: Context, pharmacyId: Long, pharmacyWarehouseId: Long): Intent =
        screen(context, "pharmacy.view.PharmacyMainActivity")
            .putExtra("PHARMACY_ID", pharmacyId)
            .putExtra("WAREHOUSE_ID", pharmacyWarehouseId)

    /** Started for a result: the wallet hands the chosen card back when selectable. */
    fun openWallet(context: Context, select: Boolean = false, showPaymentTypes: Boolean = false): Intent =
        screen(context, "wallet.view.WalletMainActivity")
            .putExtra("FULL_SCREEN_MODE", true)
            .putExtra("RECEIVE_CALLBACK", select)
            .putExtra("SHOW_PAYMENT_TYPES", showPaymentTypes)

    /**
     * fullScreen defaults to true, the same value openWallet always sends.
     */
    fun openShopping(context: Context, fullScreen: Boolean = true): Intent =
        screen(context, "shopping.view.ShoppingMainActivity").putExtra("FULL_SCREEN_MODE", fullScreen)

    /** The account menu of home opens the ticket list (list mode) or the help chat. */
    fun openChat(context: Context, listMode: Boolean = false): Intent =
        screen(context, "home.view.HomeMainActivity").putExtra(if (listMode) "OPEN_TICKET" else "OPEN_CHAT", true)

    /**
     * Same Activity as openHome, but without its clear-top flags or extras other than
     * OPEN_PROFILE.
     */
    fun openProfile(context: Context): Intent =
        screen(context, "home.view.HomeMainActivity").putExtra("OPEN_PROFILE", true)

    /**
     * No extras; the screen only shows its own navigation graph.
     */
    fun openAbout(context: Context): Intent = screen(context, "about.view.AboutMainActivity")

    fun openNotifications(context: Context): Intent = screen(context, "notification.view.NotificationsMainActivity")

    fun openFeedback(context: Context): Intent = screen(context, "home.view.FeedbackActivity")

    fun openAccountManager(context: Context): Intent = screen(context, "profile.view.AccountManagerActivity")

    /**
     * setData(null) leaves the Intent without data; clearTask runs last so its flags add to those
     * of screen.
     */
    fun openFeatureUpdate(context: Context, clearBackStack: Boolean, data: Uri?): Intent =
        screen(context, "featureUpdate.view.FeatureUpdateActivity").setData(data).clearTask(clearBackStack)

    /**
     * This class sits directly under the view package, with no feature package in between.
     */
    fun openStoreUpdate(context: Context): Intent = screen(context, "view.StoreUpdateActivity")

    fun openNoInternet(context: Context): Intent = screen(context, "core.view.NoInternetActivity")

    /**
     * The error object itself goes in as an extra, so its type must be one that putExtra accepts.
     */
    fun openUknownError(context: Context, error: IoException.ApiRequestError, viewName: String): Intent =
        screen(context, "core.view.UknownErrorActivity")
            .putExtra("API_ERROR_SOURCE", error)
            .putExtra("VIEW_NAME", viewName)
}

/*
 * Defines the rows of the app's settings menus as enum entries. Each entry carries the drawable,
 * two string resources and two color-selector resources that a row needs to render. The companion
 * builds fixed row lists for the logged-in menu, the logged-out menu and the security-and-privacy
 * submenu, so choosing a menu means calling one of those functions. Entries are shared singletons,
 * so their mutable fields are state that every caller holding the same entry sees.
 */
package com.ixvavio.farmaciasapp.core.uiModel.itemMenu

import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.isCouponActivated

/**
 * icon, title, caption, iconTint and textColor hold Android resource ids rather than resolved
 * values, so a consumer must resolve them against a Context. The properties are var and each enum
 * entry is a single instance, so writing isNew or number on an entry changes it for every list
 * that contains it. Every entry below leaves sharedPreferencesId, isNew and number at their
 * defaults of null, false and null.
 */
enum class ItemMenuType(
    var icon: Int,
    var title: Int,
    var caption: Int,
    var iconTint: Int,
    var textColor: Int,
    var sharedPreferencesId: String? = null,
    var isNew: Boolean = false,
    var number: Int? = null
) {
    /**
     * PROFILE and LOGIN use the same ic_profile_menu drawable, so swapping that drawable changes
     * both rows.
     */
    PROFILE(
        icon = R.drawable.ic_profile_menu,
        title = R.string.label_title_menu_perfil,
        caption = R.string.label_caption_personal_data,
        iconTint = R.color.selector_item_menu_resource_tint,
        textColor = R.color.selector_text_item_resource_tint
    ),
    ADDRESS(
        icon = R.drawable.ic_localization_menu,
        title = R.string.label_title_menu_address,
        caption = R.string.label_caption_delivery_address,
        iconTint = R.color.selector_item_menu_resource_tint,
        textColor = R.color.selector_text_item_resource_tint
    ),
    /**
     * WALLET and the NOTIFICATION entry that follows on the same line are separate entries, and
     * NOTIFICATION shares its drawable with NOTIFICATION_MANAGEMENT.
     */
    WALLET(
        icon = R.drawable.ic_wallet_menu,
        title = R.string.label_title_wallet,
        caption = R.string.label_caption_card_payments,
        iconTint = R.color.selector_item_menu_resource_tint,
        textColor = R.color.selector_text_item_resource_tint
    ), NOTIFICATION(
        icon = R.drawable.ic_notification_menu_item,
        title = R.string.label_title_menu_notifications,
        caption = R.string.label_caption_notifications,
        iconTint = R.color.selector_item_menu_resource_tint,
        textColor = R.color.selector_text_item_resource_tint
    ),
    EVALUATE(
        icon = R.drawable.ic_star_menu,
        title = R.string.label_title_menu_evaluate,
        caption = R.string.label_caption_evaluate,
        iconTint = R.color.selector_item_menu_resource_tint,
        textColor = R.color.selector_text_item_resource_tint
    ),
    /**
     * SECURITY_PRIVACY shares the ic_safety_menu drawable with PRIVACY_POLICY.
     */
    SECURITY_PRIVACY(
        icon = R.drawable.ic_safety_menu,
        title = R.string.label_title_menu_privacy_security,
        caption = R.string.label_caption_configure_data,
        iconTint = R.color.selector_item_menu_resource_tint,
        textColor = R.color.selector_text_item_resource_tint
    ),
    HELP_CENTER(
        icon = R.drawable.ic_help_center_menu,
        title = R.string.label_title_menu_help_center,
        caption = R.string.label_caption_contact,
        iconTint = R.color.selector_item_menu_resource_tint,
        textColor = R.color.selector_text_item_resource_tint
    ),
    /**
     * EXIT_ACCOUNT and DELETE_ACCOUNT are the only entries that use the _red tint and text
     * selectors, which sets these two rows apart from the rest.
     */
    EXIT_ACCOUNT(
        icon = R.drawable.ic_log_out_menu,
        title = R.string.label_title_menu_exit_account,
        caption = R.string.label_caption_close_session,
        iconTint = R.color.selector_item_menu_resource_tint_red,
        textColor = R.color.selector_text_item_resource_tint_red
    ),
    NOTIFICATION_MANAGEMENT(
        icon = R.drawable.ic_notification_menu_item,
        title = R.string.label_title_notification_management,
        caption = R.string.label_caption_configure_your_notifications,
        iconTint = R.color.selector_item_menu_resource_tint,
        textColor = R.color.selector_text_item_resource_tint
    ),
    MESSAGES(
        icon = R.drawable.ic_messages,
        title = R.string.label_title_messages,
        caption = R.string.label_caption_messages,
        iconTint = R.color.selector_item_menu_resource_tint,
        textColor = R.color.selector_text_item_resource_tint
    ),
    TERMS_USE(
        icon = R.drawable.ic_terms_of_use,
        title = R.string.label_title_menu_terms_use,
        caption = R.string.label_caption_application_terms,
        iconTint = R.color.selector_item_menu_resource_tint,
        textColor = R.color.selector_text_item_resource_tint
    ),
    EXCHANGE_RETURN_POLICY(
        icon = R.drawable.ic_exchange_return_policy,
        title = R.string.label_title_menu_exchange_return_policy,
        caption = R.string.label_caption_exchange_return_rules,
        iconTint = R.color.selector_item_menu_resource_tint,
        textColor = R.color.selector_text_item_resource_tint
    ),
    PRIVACY_POLICY(
        icon = R.drawable.ic_safety_menu,
        title = R.string.label_title_menu_privacy_policy,
        caption = R.string.label_caption_info_and_user_data,
        iconTint = R.color.selector_item_menu_resource_tint,
        textColor = R.color.selector_text_item_resource_tint
    ),
    DELETE_ACCOUNT(
        icon = R.drawable.ic_delete_account_menu,
        title = R.string.label_title_menu_delete_account,
        caption = R.string.label_caption_deleting_data,
        iconTint = R.color.selector_item_menu_resource_tint_red,
        textColor = R.color.selector_text_item_resource_tint_red
    ),
    LOGIN(
        icon = R.drawable.ic_profile_menu,
        title = R.string.label_title_menu_login,
        caption = R.string.label_caption_login_account,
        iconTint = R.color.selector_item_menu_resource_tint,
        textColor = R.color.selector_text_item_resource_tint
    ),
    COMPARATIVE_VIEW(
        icon = R.drawable.ic_note,
        title = R.string.label_lists,
        caption = R.string.label_your_lists,
        iconTint = R.color.selector_item_menu_resource_tint,
        textColor = R.color.selector_text_item_resource_tint
    ),
    ORDER_HISTORY(
        icon = R.drawable.ic_bottom_menu_orders,
        title = R.string.label_menu_my_orders,
        caption = R.string.label_order_history,
        iconTint = R.color.selector_item_menu_resource_tint,
        textColor = R.color.selector_text_item_resource_tint
    );


    companion object {
        /**
         * Builds a new list on each call, with entries in exactly this order from PROFILE to
         * EXIT_ACCOUNT. The object is created with mutableListOf, but it is exposed only as List.
         */
        fun getLoggedMenu(): List<ItemMenuType> = mutableListOf(
            PROFILE,
            ORDER_HISTORY,
            ADDRESS,
            WALLET,
            MESSAGES,
            SECURITY_PRIVACY,
            HELP_CENTER,
            EXIT_ACCOUNT,
        )

        /**
         * Only SECURITY_PRIVACY, MESSAGES and HELP_CENTER appear in both this list and the
         * logged-in one, and here MESSAGES comes after SECURITY_PRIVACY instead of before it.
         */
        fun getNotLoggedMenu(): List<ItemMenuType> = listOf(
            LOGIN,
            SECURITY_PRIVACY,
            MESSAGES,
            HELP_CENTER
        )

        /**
         * Holds the same three policy rows as getNotSecurityAndPrivacyMenu, with DELETE_ACCOUNT
         * added last. When you edit either function, keep the shared rows matching.
         */
        fun getSecurityAndPrivacyMenu(): List<ItemMenuType> {
            return listOf(
                EXCHANGE_RETURN_POLICY,
                PRIVACY_POLICY,
                TERMS_USE,
                DELETE_ACCOUNT,
            )
        }

        fun getNotSecurityAndPrivacyMenu() = listOf(
            EXCHANGE_RETURN_POLICY,
            PRIVACY_POLICY,
            TERMS_USE,
        )

        private val isCouponActivated = isCouponActivated()

    }
}

/*
 * Pairs each menu screen variant with whether its top bar shows a back arrow, its title string
 * resource and its item list. The list is built once, when the enum is initialized.
 */
package com.ixvavio.farmaciasapp.home.view

import androidx.annotation.StringRes

import com.ixvavio.farmaciasapp.core.uiModel.itemMenu.ItemMenuType
import com.ixvavio.farmaciasapp.home.R

enum class MenuType(
    val showArrow: Boolean,
    @StringRes val title: Int,
    val menuItems: List<ItemMenuType> ) {
    MENU_LOGGED(false, R.string.label_top_menu, ItemMenuType.getLoggedMenu()),
    MENU_NOT_LOGGED(false, R.string.label_top_menu, ItemMenuType.getNotLoggedMenu()),
    SECURITY_AND_PRIVACY(true, R.string.label_top_security_privacy, ItemMenuType.getSecurityAndPrivacyMenu()),
    SECURITY_AND_PRIVACY_NOT_LOGGED(true, R.string.label_top_security_privacy, ItemMenuType.getNotSecurityAndPrivacyMenu())
}

/*
 * Helpers over the shopping cart model and filter items. The cart helpers find an item by
 * pharmacy, product and offer, and check whether the coupon's minimum is above the subtotal. The
 * filter helpers build a type-to-value map from chip and order-by items, mark items selected,
 * gather the selected items of filter groups, and parse a "type=value" string back into an item.
 */
package com.ixvavio.farmaciasapp.core.utils

import com.ixvavio.farmaciasapp.core.ui.safeLet
import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilter
import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilterItem
import com.ixvavio.farmaciasapp.core.uiModel.filters.ChipFilterItem
import com.ixvavio.farmaciasapp.core.uiModel.filters.FilterType
import com.ixvavio.farmaciasapp.core.uiModel.filters.FilterValue
import com.ixvavio.farmaciasapp.core.uiModel.filters.OrderByFilterItem
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem

fun ShoppingCart?.getCartItem(
    pharmacyId: Long,
    productId: Long,
    offerId: Long,
): ShoppingCartItem? {
    // Returns null if the cart, its carts, the pharmacy or the product is missing. Only the first
    // cart for that pharmacy is searched, and productId and offerId go through toLong() before
    // they are compared.
    return this?.carts?.firstOrNull { cart ->
        cart.pharmacy.id == pharmacyId
    }?.products?.firstOrNull { product ->
        product.productId.toLong() == productId && product.offerId.toLong() == offerId
    }
}

fun ShoppingCart?.isNotCouponMinAmount(): Boolean {
    if (this == null) return false
    // If neither the cart coupon nor the top-level coupon has an id, a cart without a coupon
    // matches, minAmount becomes 0, and the result is false for any non-negative subtotal.
    val selectedCart = carts?.firstOrNull { cart ->
        cart.coupon?.id == coupon?.id
    } ?: return false
    val minAmount = selectedCart.coupon?.minAmount.orZero()
    // Only the first totals entry is used. For example, minAmount 50 with subtotal 40 returns
    // true.
    val pharmacySubtotal = selectedCart.totals.firstOrNull()?.subtotal.orZero()

    return minAmount > pharmacySubtotal
}

/** getFiltersMap() read as a property. */
val List<BaseFilterItem>.filtersMap: Map<String, String>
    @JvmName("filtersMap") get() = getFiltersMap()

fun List<BaseFilterItem>.getFiltersMap(): Map<String, String> {
    // If two items share a type, the later value overwrites the earlier one. Other subclasses, and
    // items with a null type or value, are skipped.
    val map = hashMapOf<String, String>()

    forEach {
        if (it is ChipFilterItem) {
            safeLet(
                it.type?.type,
                it.value?.value,
            ) { type, value ->
                map[type] = value
            }
        } else if (it is OrderByFilterItem) {
            safeLet(
                it.type?.type,
                it.value?.value,
            ) { type, value ->
                map[type] = value
            }
        }
    }

    return map
}

@JvmName("getFiltersMapOf")
fun getFiltersMap(filters: List<BaseFilterItem>) = filters.getFiltersMap()

fun List<BaseFilterItem>.setFiltersSelected(selectedFilters: List<BaseFilterItem>): List<BaseFilterItem> {
    // Changes and returns this same list. An item is selected when any selected filter has an
    // equal value, whatever its type.
    val list = this
    list.forEach { item ->
        item.isSelected = selectedFilters.any { it.value == item.value }
    }
    return list
}

fun MutableList<BaseFilterItem>.replaceFiltersSelected(baseFilters: List<BaseFilter>) {
    // Clears first, so the receiver ends up holding only the selected items, ordered by group and
    // then by item.
    this.clear()
    baseFilters.forEach { baseFilter ->
        baseFilter.items.forEach { item ->
            if (item.isSelected) {
                this.add(item)
            }
        }
    }
}

fun String.getBaseFilterItem(): BaseFilterItem? {
    // Text past a second "=" is ignored. An unknown or missing type or value returns null. ORDER
    // becomes OrderByFilterItem and any other type becomes ChipFilterItem, both with zero ids.
    val keyValue = this.split("=")
    val type = FilterType.values().firstOrNull { keyValue.getOrNull(0) == it.type }
    val value = FilterValue.values().firstOrNull { keyValue.getOrNull(1) == it.value }
    return safeLet(type, value) { safeType, safeValue ->
        if (safeType == FilterType.ORDER) {
            OrderByFilterItem(0, 0, safeType, safeValue)
        } else {
            ChipFilterItem(0, safeType, safeValue)
        }
    }
}

/*
 * Builds the filter and sort-order groups used for stores and products, and makes independent
 * copies of such group lists. Each builder function allocates a new list of new ChipFilterItem or
 * OrderByFilterItem objects on every call, so isSelected flags set on one result never show up in
 * another. The group builders wrap those item lists in BaseFilter objects, and every group here is
 * marked single-selection. Items pair a FilterType with a FilterValue, except chips built from a
 * title alone, whose type and value stay null. copy() lets a caller snapshot a group list, along
 * with its selection states, before editing it.
 */
package com.ixvavio.farmaciasapp.core.uiModel.filters

import com.ixvavio.farmaciasapp.core.R

fun MutableList<BaseFilter>.copy(): MutableList<BaseFilter> {
    return this.map {
        BaseFilter(
            title = it.title,
            items = it.items.map { item ->
                when(item){
                    is ChipFilterItem ->{ ChipFilterItem(item.title, item.type, item.value).also { it.isSelected = item.isSelected } }
                    is OrderByFilterItem -> { OrderByFilterItem(item.title, item.icon, item.type, item.value).also { it.isSelected = item.isSelected } }
                    else -> { TODO("dont have this option") }
                }
            }.toMutableList(),
            isSingleSelection = it.isSingleSelection
        )
    }.toMutableList()
}

/**
 * Store groups: delivery mode (2 chips), store ordering (4 entries) and delivery fee (3 chips),
 * each allowing one choice.
 */
fun getAllStoreBaseFilters() : MutableList<BaseFilter>{
    return mutableListOf(
        BaseFilter(R.string.filter_title_delivery_mode, getDeliveryMode() , true),
        BaseFilter(R.string.filter_title_order_by,  getOrderByStores(), true),
        BaseFilter(R.string.filter_title_delivery_tax,  getDeliveryTax(), true)
    )
}

/**
 * Matches the store set except that the ordering group holds the 3 product orderings.
 */
fun getAllProductsBaseFilters() : MutableList<BaseFilter>{
    return mutableListOf(
        BaseFilter(R.string.filter_title_delivery_mode, getDeliveryMode() , true),
        BaseFilter(R.string.filter_title_order_by,  getOrderByProducts(), true),
        BaseFilter(R.string.filter_title_delivery_tax,  getDeliveryTax(), true)
    )
}

/**
 * Holds only the product ordering group, built from icon entries.
 */
fun getAllProductsBaseOrders() : MutableList<BaseFilter>{
    return mutableListOf(
        BaseFilter(R.string.filter_title_order_by,  getOrderByProducts(), true)
    )
}

/**
 * Product ordering group built from chips rather than icon entries.
 */
fun getBaseOrdersProducts() : MutableList<BaseFilter>{
    return mutableListOf(
        BaseFilter(R.string.filter_title_order_by,  getOrdersByProducts(), true)
    )
}

/**
 * Store ordering group built from chips, including the leading chip that has no type or value.
 */
fun getBaseOrdersStores() : MutableList<BaseFilter>{
    return mutableListOf(
        BaseFilter(R.string.filter_title_order_by,  getOrdersByStores(), true)
    )
}

fun getAllStoreBaseOrders() : MutableList<BaseFilter>{
    return mutableListOf(
        BaseFilter(R.string.filter_title_order_by,  getOrderByStores(), true)
    )
}

/**
 * Has no delivery fee group, only delivery mode and ordering.
 */
fun getAllProductsInStoreBaseFilters() : MutableList<BaseFilter>{
    return mutableListOf(
        BaseFilter(R.string.filter_title_delivery_mode, getDeliveryMode() , true),
        BaseFilter(R.string.filter_title_order_by,  getOrderByProductsInStore(), true)
    )
}

/**
 * Both chips share FilterType.SHIPPING and differ only in value, DELIVERY or PICKUP.
 */
fun getDeliveryMode() : MutableList<BaseFilterItem>{
    return mutableListOf(
        ChipFilterItem(R.string.filter_chip_can_delivery, FilterType.SHIPPING, FilterValue.DELIVERY),
        ChipFilterItem(R.string.filter_chip_can_pick_up, FilterType.SHIPPING, FilterValue.PICKUP),
    )
}

/**
 * The fee chips map to RATE_0, RATE_5 and RATE_10, all under FilterType.RATE.
 */
fun getDeliveryTax() : MutableList<BaseFilterItem>{
    return mutableListOf(
        ChipFilterItem(R.string.filter_chip_tax_free, FilterType.RATE, FilterValue.RATE_0),
        ChipFilterItem(R.string.filter_chip_tax_five, FilterType.RATE, FilterValue.RATE_5),
        ChipFilterItem(R.string.filter_chip_tax_ten, FilterType.RATE, FilterValue.RATE_10),
    )
}

/**
 * Both chips are built from a title alone, so their type and value are null.
 */
fun getAnotherFilters() : MutableList<BaseFilterItem>{
    return mutableListOf(
        ChipFilterItem(R.string.filter_chip_partner_pharmacy),
        ChipFilterItem(R.string.filter_chip_can_schedule)
    )
}

/**
 * Each entry pairs a title string with a drawable icon, and all of them use FilterType.ORDER.
 */
fun getOrderByProducts() : MutableList<BaseFilterItem>{
    return mutableListOf(
        OrderByFilterItem(R.string.filter_order_by_minor_price, R.drawable.ic_order_by_minor_price, FilterType.ORDER, FilterValue.LOWESTPRICE),
        OrderByFilterItem(R.string.filter_order_by_bigger_price, R.drawable.ic_order_by_bigger_price, FilterType.ORDER, FilterValue.BIGGESTPRICE),
        OrderByFilterItem(R.string.filter_order_by_offer, R.drawable.ic_order_by_offer, FilterType.ORDER, FilterValue.DISCOUNT)
    )
}

/**
 * Contains the same three entries as getOrderByProducts, created as separate objects.
 */
fun getOrderByProductsInStore() : MutableList<BaseFilterItem>{
    return mutableListOf(
        OrderByFilterItem(R.string.filter_order_by_minor_price, R.drawable.ic_order_by_minor_price, FilterType.ORDER, FilterValue.LOWESTPRICE),
        OrderByFilterItem(R.string.filter_order_by_bigger_price, R.drawable.ic_order_by_bigger_price, FilterType.ORDER, FilterValue.BIGGESTPRICE),
        OrderByFilterItem(R.string.filter_order_by_offer, R.drawable.ic_order_by_offer, FilterType.ORDER, FilterValue.DISCOUNT)
    )
}

/**
 * The delivery price entry uses FilterValue.RATE, and the rating entry uses RANKING rather than
 * RATING.
 */
fun getOrderByStores() : MutableList<BaseFilterItem>{
    return mutableListOf(
        OrderByFilterItem(R.string.filter_order_by_rate, R.drawable.ic_order_by_rating, FilterType.ORDER, FilterValue.RANKING),
        OrderByFilterItem(R.string.filter_order_by_delivery_time, R.drawable.ic_order_by_time, FilterType.ORDER, FilterValue.TIME),
        OrderByFilterItem(R.string.filter_order_by_delivery_price, R.drawable.ic_order_by_delivery_price, FilterType.ORDER, FilterValue.RATE),
        OrderByFilterItem(R.string.filter_order_by_distance, R.drawable.ic_order_by_distance, FilterType.ORDER, FilterValue.DISTANCE)
    )
}

/**
 * The first chip has no type or value. The rest combine a RATE chip with ORDER chips in a single
 * list.
 */
fun getRecyclerOrderByStore() : MutableList<BaseFilterItem>{
    return mutableListOf(
        ChipFilterItem(R.string.filter_chip_order),
        ChipFilterItem(R.string.filter_chip_tax_free_label, FilterType.RATE, FilterValue.RATE_0),
        ChipFilterItem(R.string.filter_order_by_delivery_time_label, FilterType.ORDER, FilterValue.TIME),
        ChipFilterItem(R.string.filter_order_by_best_rate, FilterType.ORDER, FilterValue.RANKING)
    )
}

/**
 * Starts with a chip that has no type or value, followed by one RATE chip and three ORDER chips.
 */
fun getOrdersByProducts() : MutableList<BaseFilterItem>{
    return mutableListOf(
        ChipFilterItem(R.string.filter_chip_order),
        ChipFilterItem(R.string.filter_chip_tax_free_label, FilterType.RATE, FilterValue.RATE_0),
        ChipFilterItem(R.string.filter_order_by_minor_price, FilterType.ORDER, FilterValue.LOWESTPRICE),
        ChipFilterItem(R.string.filter_order_by_delivery_time_label, FilterType.ORDER, FilterValue.TIME),
        ChipFilterItem(R.string.filter_order_by_offer_label, FilterType.ORDER, FilterValue.DISCOUNT)
    )
}

/**
 * Has the same leading chips as getOrdersByProducts, but it includes RANKING and drops DISCOUNT.
 */
fun getOrdersByProductsCV() : MutableList<BaseFilterItem>{
    return mutableListOf(
        ChipFilterItem(R.string.filter_chip_order),
        ChipFilterItem(R.string.filter_chip_tax_free_label, FilterType.RATE, FilterValue.RATE_0),
        ChipFilterItem(R.string.filter_order_by_delivery_time_label, FilterType.ORDER, FilterValue.TIME),
        ChipFilterItem(R.string.filter_order_by_minor_price, FilterType.ORDER, FilterValue.LOWESTPRICE),
        ChipFilterItem(R.string.filter_order_by_best_rate, FilterType.ORDER, FilterValue.RANKING),
    )
}

/**
 * Starts with a chip that has no type or value, followed by one RATE chip and three ORDER chips.
 */
fun getOrdersByStores() : MutableList<BaseFilterItem>{
    return mutableListOf(
        ChipFilterItem(R.string.filter_chip_order),
        ChipFilterItem(R.string.filter_chip_tax_free_label, FilterType.RATE, FilterValue.RATE_0),
        ChipFilterItem(R.string.filter_order_by_rate, FilterType.ORDER, FilterValue.RANKING),
        ChipFilterItem(R.string.filter_order_by_delivery_time_label, FilterType.ORDER, FilterValue.TIME),
        ChipFilterItem(R.string.filter_order_by_distance, FilterType.ORDER, FilterValue.DISTANCE)
    )
}

// The lists above read as properties, the form the screens use; each read builds a fresh list.
val allStoreBaseFilters: MutableList<BaseFilter>
    /**
     * Without JvmName, the JVM getter would be getAllStoreBaseFilters(), which clashes with the
     * function of that name in the same file. The same applies to the getters below.
     */
    @JvmName("allStoreBaseFilters") get() = getAllStoreBaseFilters()
val allProductsBaseFilters: MutableList<BaseFilter>
    @JvmName("allProductsBaseFilters") get() = getAllProductsBaseFilters()
val ordersByProducts: MutableList<BaseFilterItem>
    @JvmName("ordersByProducts") get() = getOrdersByProducts()
val ordersByProductsCV: MutableList<BaseFilterItem>
    @JvmName("ordersByProductsCV") get() = getOrdersByProductsCV()
val ordersByStores: MutableList<BaseFilterItem>
    @JvmName("ordersByStores") get() = getOrdersByStores()

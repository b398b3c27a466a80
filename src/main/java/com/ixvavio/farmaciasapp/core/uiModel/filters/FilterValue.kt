/*
 * Filter option values, each holding a string key in value. The RATE_ entries hold numeric strings
 * instead of words.
 */
package com.ixvavio.farmaciasapp.core.uiModel.filters

enum class FilterValue (val value: String){
    DELIVERY("delivery"),
    PICKUP("pickup"),
    RATE_0("0"),
    RATE_5("5"),
    RATE_10("10"),
    TIME("time"),
    RATING("rating"),
    RATE("rate"),
    DISTANCE("distance"),
    LOWESTPRICE("lowestPrice"),
    BIGGESTPRICE("biggestPrice"),
    DISCOUNT("discount"),
    MOSTSELL("mostSell"),
    RANKING("ranking")
}

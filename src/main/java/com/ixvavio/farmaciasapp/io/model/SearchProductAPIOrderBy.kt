/*
 * Maps each sort option to the string used as its order name.
 */
package com.ixvavio.farmaciasapp.io.model

enum class SearchProductAPIOrderBy(val orderName: String) {
    LOWEST_PRICE("lowestPrice"),
    BIGGEST_PRICE("biggestPrice"),
    DISCOUNT("discount"),
    /**
     * The stored value is the short form rand.
     */
    RANDOM("rand"),
    TIME("time"),
    RATE("rate"),
    DISTANCE("distance"),
    RATING("rating"),
    RANKING("ranking")
}

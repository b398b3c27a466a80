/*
 * Replace a null number or boolean with zero, false, true or a given default value.
 */
package com.ixvavio.farmaciasapp.core.utils

fun Int?.orZero(): Int = this ?: ZERO.toInt()
fun Long?.orZero(): Long = this ?: ZERO
fun Float?.orZero(): Float = this ?: 0f
fun Float?.or(orNumber: Float): Float = this ?: orNumber
fun Double?.orZero(): Double = this ?: 0.0
fun Double?.or(orNumber: Double): Double = this ?: orNumber
fun Boolean?.orFalse(): Boolean = this ?: false
fun Boolean?.orTrue(): Boolean = this ?: true

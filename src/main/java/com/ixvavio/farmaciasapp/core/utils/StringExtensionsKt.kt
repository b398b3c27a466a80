/*
 * String and Int extensions for validating names, phones, emails, card CVV and expiry,
 * capitalising text, shifting a clock time between zones and labelling minutes. Each function
 * stands alone and shares no state.
 */
package com.ixvavio.farmaciasapp.core.utils

import android.util.Patterns
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

fun String?.isValidUserNameCompleted(): Boolean =
    if (isNullOrEmpty()) {
        false
    } else {
        // Only the piece after the first space counts, so "Ana  Silva" with two spaces yields an
        // empty second piece and fails.
        val lastName = if (this.split(" ").size > 1) this.split(" ")[1] else ""
        lastName.isNotEmpty()
    }


fun String?.isValidUserName(): Boolean {
    val pattern = Pattern.compile("^[a-zA-ZÀ-Úà-úüÜ\\s\b]+\$")
    // Null is matched as empty text, which the anchored + pattern rejects.
    val matcher = pattern.matcher(this ?: "")
    return matcher.find()
}

/**
 * Counts the characters left after removing separators and does not check that they are digits, so
 * "(12) 34567-8901" leaves 11 and passes.
 */
fun String?.isValidPhone(): Boolean = (this ?: "")
    .replace(".", "")
    .replace("-", "")
    .replace("(", "")
    .replace(")", "")
    .replace("/", "")
    .replace(" ", "")
    .replace("*", "")
    .length == 11

fun String?.isValidEmail(): Boolean =
   Patterns.EMAIL_ADDRESS.matcher(this ?: "").matches()

fun String.firstUpperCase(): String {
    // Lowercasing first means "hELLO" becomes "Hello".
    val str = lowercase(Locale.ROOT)
    return if (str.isNotEmpty()) str[0].toString().uppercase(Locale.ROOT) + str.substring(1) else str
}

fun String.formatHourToUtc(): String {
    val sdf = SimpleDateFormat("HH:mm")
    sdf.timeZone = TimeZone.getTimeZone("UTC")
    val date = sdf.parse(this)
    // The time is parsed as UTC but formatted in the device zone, so "15:00" gives "12:00" at
    // UTC-3. Unparseable input throws.
    return SimpleDateFormat("HH:mm").format(date)
}

fun Int.getHour(): String {
    // Integer division truncates, so 90 gives "1 h" and 1500 gives "1 d".
    return if (this < 60) "$this min"
    else if (this / 60 < 24) "${this / 60} h"
    else "${this / 60 / 24} d"
}

// Valid when longer than two characters and not every character is the same
fun String.validCvv(): Boolean {
    if (this.length > 2) {
        var i = 0
        for (char in this) {
            i++
            if (i < this.length && char != this[i]) {
                return true
            }
        }
    }
    return false
}

// Expects "MM/yyyy"; valid when the month is 1..12 and the date lies after the current month
fun String.validDateCard(): Boolean {
    // Anything up to six characters is rejected before splitting, so "1/2030" fails.
    if (this.length in 0..6) return false
    val currentDate = SimpleDateFormat("MM/yyyy").format(Date())
    val currentMonth = currentDate.split("/")[0].toInt()
    val currentYear = currentDate.split("/")[1].toInt()
    val expirationMonth = this.split("/")[0].toInt()
    val expirationYear = this.split("/")[1].toInt()
    return if (expirationMonth in 1..12) {
        expirationYear > currentYear || (expirationYear == currentYear && expirationMonth > currentMonth)
    } else false
}

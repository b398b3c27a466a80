/*
 * Converts between Date values and strings in the API form "yyyy-MM-dd HH:mm:ss", and builds pt-BR
 * labels for delivery and status dates. Each call creates its own SimpleDateFormat with a pt-BR
 * locale, so no formatter is shared between threads. The label builders read fields from a
 * GregorianCalendar in the default time zone and place them into the Context's string resources.
 */
package com.ixvavio.farmaciasapp.io.common

import android.content.Context
import com.ixvavio.farmaciasapp.io.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Uses the same mask that stringApiToDate parses, so a value survives the round trip to the
 * second.
 */
fun Date.toApiString(): String {
    val mask = "yyyy-MM-dd HH:mm:ss"
    return format(mask)
}

fun Date.format(mask: String): String {
    val simpleDateFormat = SimpleDateFormat(mask, Locale("pt", "BR"));
    return simpleDateFormat.format(this)
}

/**
 * Any parse failure returns the fallback date, which is null by default; a mask that does not
 * match the string is one such failure.
 */
fun String.toDate(mask: String, date: Date? = null): Date? {
    return try {
        val simpleDateFormat = SimpleDateFormat(mask, Locale("pt", "BR"))
        simpleDateFormat.parse(this)
    } catch (e: Exception) {
        date
    }
}

/**
 * Turns an API timestamp into a long form with the month written out in Portuguese, and returns
 * null instead of throwing when the input does not parse.
 */
fun String.toFormattedDate(): String? = try {
    val mask = "yyyy-MM-dd HH:mm:ss"
    val simpleDateFormat = SimpleDateFormat(mask, Locale("pt", "BR"))
    val parsedData = simpleDateFormat.parse(this)
    parsedData.format("dd 'de' MMMM 'de' yyyy")
} catch (e: Exception) {
    null
}

fun Date.getFormattedDeliveryDate(context: Context): String {
    var formattedDate = "";
    val now = Calendar.getInstance()
    val c = GregorianCalendar()
    c.time = this
    val hour = context.getString(R.string.api_delivery_date_hour,
        String.format("%02d", c.get(Calendar.HOUR_OF_DAY)),
        String.format("%02d", c.get(Calendar.MINUTE)))

    // Day, month and year are compared as calendar fields, not as elapsed hours, so 23:59
    // yesterday never counts as today.
    formattedDate = if (c.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) &&
        c.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
        c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
        context.getString(R.string.label_today);
    } else {
        // Moving now forward one day lets the same field comparison find tomorrow, and
        // Calendar.add carries the change over month and year ends.
        now.add(Calendar.DATE, 1);
        if (c.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) &&
            c.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
            c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            context.getString(R.string.label_tomorrow);
        } else {
            // Calendar.MONTH is zero-based, hence the +1, so January shows as "01".
            context.getString(R.string.delivery_date, String.format("%02d", c.get(Calendar.DAY_OF_MONTH)), String.format("%02d", c.get(Calendar.MONTH)+1));
        }
    }
    return context.getString(R.string.shipping_delivery_date, formattedDate, hour)
}

fun Date.getCompleteDeliveryDate(context: Context): String {
    val c = GregorianCalendar()
    c.time = this

    // DAY_OF_WEEK always lies between Calendar.SUNDAY and SATURDAY, so this call never returns
    // null here.
    val day = c.get(Calendar.DAY_OF_WEEK).resolveWeekDay()
    val date = String.format("%02d", c.get(Calendar.DAY_OF_MONTH))
    val month = (c.get(Calendar.MONTH) +1).resolveMonth()
    val year = c.get(Calendar.YEAR).toString()

    return context.getString(R.string.status_updated_at, day, date, month, year)
}

fun Date.getHour(context: Context): String {
    val c = GregorianCalendar()
    c.time = this

    return context.getString(R.string.api_delivery_date_hour,
        String.format("%02d", c.get(Calendar.HOUR_OF_DAY)),
        String.format("%02d", c.get(Calendar.MINUTE)))
}

fun String.stringApiToDate(): Date? = this.toDate("yyyy-MM-dd HH:mm:ss")

fun Int.resolveWeekDay(): String? = when (this) {
    Calendar.SUNDAY -> "Dom"
    Calendar.MONDAY -> "Seg"
    Calendar.TUESDAY -> "Ter"
    Calendar.WEDNESDAY -> "Qua"
    Calendar.THURSDAY -> "Qui"
    Calendar.FRIDAY -> "Sex"
    Calendar.SATURDAY -> "Sáb"
    else -> null
}

/**
 * Expects a 1-based month number: 1 gives "Janeiro" and 12 gives "Dezembro", while 0 or 13 give
 * null.
 */
fun Int.resolveMonth(): String? = when (this) {
    Calendar.JANUARY + 1 -> "Janeiro"
    Calendar.FEBRUARY + 1 -> "Fevereiro"
    Calendar.MARCH + 1 -> "Março"
    Calendar.APRIL + 1 -> "Abril"
    Calendar.MAY + 1 -> "Maio"
    Calendar.JUNE + 1 -> "Junho"
    Calendar.JULY + 1 -> "Julho"
    Calendar.AUGUST + 1 -> "Agosto"
    Calendar.SEPTEMBER + 1-> "Setembro"
    Calendar.OCTOBER + 1-> "Outubro"
    Calendar.NOVEMBER + 1 -> "Novembro"
    Calendar.DECEMBER + 1-> "Dezembro"
    else -> null
}

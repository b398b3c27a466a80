package com.ixvavio.farmaciasapp.core.useCase

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ValidUserBirthDate {
    /**
     * True for a complete day/month/year date ("dd/MM/yyyy") that exists and is not in the future.
     */
    fun checkDateFormat(date: String?): Boolean {
        if (date == null || date.length != 10) return false
        val format = SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR")).apply { isLenient = false }
        return try {
            !format.parse(date).after(Date())
        } catch (e: ParseException) {
            false
        }
    }
}

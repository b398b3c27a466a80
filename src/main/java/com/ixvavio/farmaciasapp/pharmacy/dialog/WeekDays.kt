/*
 * Maps weekday ids, Monday 1 to Sunday 7, to the Portuguese day names shown in the hours list.
 */
package com.ixvavio.farmaciasapp.pharmacy.dialog

enum class WeekDays(val dayName: String, val id: Int) {
    MONDAY("Segunda", 1),
    TUESDAY("Terça", 2),
    WEDNESDAY("Quarta", 3),
    THURSDAY("Quinta", 4),
    FRIDAY("Sexta", 5),
    SATURDAY("Sábado", 6),
    SUNDAY("Domingo", 7)
}

/*
 * Immutable value pairing a base week number with a base date.
 */
package com.cyvanix.nativeapp

import java.time.LocalDate

data class Ciclo(val semanaBase: Int, val fechaBase: LocalDate)

/** Lee `semana.json`: la semana del ciclo (1..4) que corresponde a la fecha base. */
fun parseCiclo(json: String): Ciclo {
    val src = org.json.JSONObject(json)
    val semana = src.getInt("semanaBase")
    require(semana in 1..4)
    return Ciclo(semana, LocalDate.parse(src.getString("fechaBase")))
}

/** El lunes de la semana de [fecha]. */
fun lunesDe(fecha: LocalDate): LocalDate = fecha.minusDays(fecha.dayOfWeek.value - 1L)

/** Semana del ciclo (1..4) de [fecha], contando semanas enteras desde la base, también hacia atrás. */
fun semanaDelCiclo(fecha: LocalDate, ciclo: Ciclo): Int {
    val semanas = java.time.temporal.ChronoUnit.WEEKS.between(lunesDe(ciclo.fechaBase), lunesDe(fecha))
    return Math.floorMod(ciclo.semanaBase - 1 + semanas, 4L).toInt() + 1
}

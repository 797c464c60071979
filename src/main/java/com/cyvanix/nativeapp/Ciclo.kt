/*
 * Immutable value pairing a base week number with a base date.
 */
package com.cyvanix.nativeapp

import java.time.LocalDate

data class Ciclo(val semanaBase: Int, val fechaBase: LocalDate)

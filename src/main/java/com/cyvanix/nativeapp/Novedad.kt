/*
 * Holds one release entry: version, code, date, title and changes.
 */
package com.cyvanix.nativeapp

import java.time.LocalDate

data class Novedad(
    val version: String,
    val versionCode: Int,
    val fecha: LocalDate,
    val titulo: String,
    val cambios: List<Cambio>,
)

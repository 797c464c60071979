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

/** Lee `novedades-android.json`, una lista de novedades; un campo que falta o no vale lanza. */
fun parseNovedades(json: String): List<Novedad> {
    val src = org.json.JSONArray(json)
    return (0 until src.length()).map { i ->
        val n = src.getJSONObject(i)
        val cambios = n.getJSONArray("cambios")
        Novedad(
            version = n.getString("version"),
            versionCode = n.getInt("versionCode"),
            fecha = LocalDate.parse(n.getString("fecha")),
            titulo = n.getString("titulo"),
            cambios = (0 until cambios.length()).map { j ->
                val c = cambios.getJSONObject(j)
                Cambio(c.getString("tipo"), c.getString("texto"))
            },
        )
    }
}

/*
 * Bundles the parsed menu, the Ciclo and the Novedad list into one immutable value.
 */
package com.cyvanix.nativeapp

data class Datos(
    val menu: MenuData,
    val ciclo: Ciclo,
    val novedades: List<Novedad>,
)

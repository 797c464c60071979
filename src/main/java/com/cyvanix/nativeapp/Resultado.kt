/*
 * Bundles one Comida with its week number, day name and coincide text.
 */
package com.cyvanix.nativeapp

data class Resultado(val semana: Int, val dia: String, val comida: Comida, val coincide: String)

/*
 * Immutable value holding two strings, tipo and texto, compared by value.
 */
package com.cyvanix.nativeapp

data class Cambio(val tipo: String, val texto: String)

/*
 * Immutable value holding two strings, plato and postre, compared by value.
 */
package com.cyvanix.nativeapp

data class Comida(val plato: String, val postre: String)

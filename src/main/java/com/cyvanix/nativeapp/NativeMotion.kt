/*
 * Simulates a damped spring to build an easing curve, and offers tween specs that use it.
 */
package com.cyvanix.nativeapp

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.tween

/** Posiciones precalculadas de un muelle simulado a 60 ticks por segundo. */
private val positions = buildList {
    val ticks = 60
    add(0f)
    var x = 0f
    var v = 0f
    val stiffness = 176f
    val damping = 26.5f
    // Thirty Euler steps of 1/60 s each: 0, then 30 positions, then a forced 1, giving 32 entries.
    repeat(30) {
        val a = -stiffness * (x - 1f) - damping * v
        v += a / ticks
        x += v / ticks
        add(x)
    }
    add(1f)
}

/** Curva muelle que interpola linealmente entre las posiciones precalculadas. */
val SpringWeb: Easing = Easing { t ->
    val clamped = t.coerceIn(0f, 1f)
    // With lastIndex 31, t=0.5 gives scaled 15.5, which interpolates halfway between entries 15
    // and 16.
    val scaled = clamped * positions.lastIndex
    // The cap keeps index+1 in range when t is 1.
    val index = scaled.toInt().coerceAtMost(positions.lastIndex - 1)
    val local = scaled - index
    val a = positions[index]
    val b = positions[index + 1]
    a + (b - a) * local
}

fun <T> movimiento(ms: Int = 313) = tween<T>(ms, easing = SpringWeb)

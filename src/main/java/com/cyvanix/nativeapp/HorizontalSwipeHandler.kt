/*
 * Turns a horizontal drag into a one-step move. In week view the step changes the shown cycle
 * week, and in day view it picks the neighbouring day through elegirDia. The running total resets
 * when a drag starts, adds every drag delta, and is only judged when the drag ends.
 */
package com.cyvanix.nativeapp

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs

internal class HorizontalSwipeHandler(
    private val threshold: Float,
    private val elegirDia: (Int) -> Unit,
    private val vistaSemana: MutableState<Boolean>,
    private val semanaVista: MutableIntState,
    private val diaVista: MutableIntState,
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        // Desplazamiento horizontal acumulado durante el gesto actual
        var total = 0f
        scope.detectHorizontalDragGestures(
            onDragStart = { total = 0f },
            onDragEnd = {
                if (abs(total) > threshold) {
                    // A leftward drag, which gives a negative total, moves forward. For example, a
                    // total of -120 against a threshold of 80 gives paso 1.
                    val paso = if (total < 0) 1 else -1
                    if (vistaSemana.value) {
                        // The week is clamped to 1..4, so a swipe past week 4 or before week 1
                        // changes nothing.
                        semanaVista.intValue = (semanaVista.intValue + paso).coerceIn(1, 4)
                    } else {
                        // The new day index is clamped to 0..4 and passed to elegirDia rather than
                        // written into diaVista.
                        elegirDia((diaVista.intValue + paso).coerceIn(0, 4))
                    }
                }
            },
            onHorizontalDrag = { change, drag -> total += drag; change.consume() },
        )
    }
}

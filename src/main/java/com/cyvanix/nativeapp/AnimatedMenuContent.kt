/*
 * Draws one page of an animated switch between the day view and the week view, with Content called
 * once for each side. Both pages read and write the same shared state: vistaSemana, diaVista,
 * semanaVista and lunesElegido. A change made on one page therefore shows up on the other. The
 * page whose side does not match vistaSemana is made inert, so only the current view reacts to
 * touch.
 */
package com.cyvanix.nativeapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import java.time.LocalDate

internal class AnimatedMenuContent(
    private val vistaSemana: MutableState<Boolean>,
    private val hoy: LocalDate,
    private val p: Palette,
    private val compact: Boolean,
    private val elegirDia: (Int) -> Unit,
    private val datos: Datos,
    private val preview: Boolean,
    private val volverHoy: () -> Unit,
    private val diaVista: MutableIntState,
    private val semanaVista: MutableIntState,
    private val base: Ciclo,
    private val lunesElegido: MutableState<Boolean>,
    private val scrollHoy: ScrollState,
    private val actual: Int,
    private val scrollSemana: ScrollState,
) {
    @Composable
    fun AnimatedContentScope.Content(semana: Boolean) {
        // El contenido que no corresponde a la vista actual no expone semántica ni recibe gestos
        val capaInmovil = if (semana != vistaSemana.value) Modifier
            .clearAndSetSemantics { }
            .pointerInput(Unit) {
                // Consuming every change in the Initial pass means the children never see the
                // events. The endless loop only stops when pointerInput cancels its coroutine.
                awaitPointerEventScope {
                    while (true) {
                        awaitPointerEvent(PointerEventPass.Initial).changes.forEach { it.consume() }
                    }
                }
            }
        else Modifier
        Column(Modifier.fillMaxSize().then(capaInmovil), verticalArrangement = Arrangement.Top) {
            if (!semana) {
                // After the next-Monday action, the day strip is anchored on next week's Monday
                // instead of today.
                val lunesComida = if (lunesElegido.value) lunesDe(hoy).plusWeeks(1) else hoy
                TiraDias(lunesComida, hoy, diaVista.intValue, p, compact, elegirDia)
                Spacer(Modifier.height(10.dp))
                TodayMenu(
                    datos = datos,
                    week = semanaVista.intValue,
                    selected = diaVista.intValue,
                    preview = preview,
                    descanso = hoy.dayOfWeek.value > 5 && !preview,
                    p = p,
                    compact = compact,
                    modifier = Modifier.weight(1f),
                    onToday = volverHoy,
                    onMonday = {
                        diaVista.intValue = 0
                        semanaVista.intValue = semanaDelCiclo(lunesDe(hoy).plusWeeks(1), base)
                        lunesElegido.value = true
                    },
                    state = scrollHoy)
            } else {
                // Segments are 0-based and weeks are 1-based, so tapping index 2 shows week 3. The
                // actual value marks the current week.
                Segmentos(listOf("1", "2", "3", "4"), semanaVista.intValue - 1, p, actual = actual - 1) { semanaVista.intValue = it + 1 }
                Spacer(Modifier.height(10.dp))
                // Choosing a day in the week menu selects that day and then switches back to the
                // day view.
                WeekMenu(datos.menu, semanaVista.intValue, actual, hoy, p, Modifier.weight(1f), scrollSemana) { elegirDia(it); vistaSemana.value = false }
            }
        }
    }
}

/** La página de la vista de día o de semana ([semana]) dentro del cambio animado de vista. */
@Composable
internal fun AnimatedContentScope.AlmuerzoVista(
    vistaSemana: MutableState<Boolean>,
    hoy: LocalDate,
    palette: Palette,
    baja: Boolean,
    elegirDia: (Int) -> Unit,
    datos: Datos,
    preview: Boolean,
    volverHoy: () -> Unit,
    diaVista: MutableIntState,
    semanaVista: MutableIntState,
    base: Ciclo,
    lunesElegido: MutableState<Boolean>,
    scrollHoy: ScrollState,
    actual: Int,
    scrollSemana: ScrollState,
    semana: Boolean,
) = with(
    AnimatedMenuContent(
        vistaSemana, hoy, palette, baja, elegirDia, datos, preview, volverHoy, diaVista, semanaVista, base,
        lunesElegido, scrollHoy, actual, scrollSemana,
    )
) { Content(semana) }

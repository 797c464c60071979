/*
 * Lays out the lunch app's main screen: a header, a Hoy/Semana toggle with a search button, and an
 * animated area holding AlmuerzoVista. All state arrives as hoisted MutableState holders, so the
 * header, the toggle, the swipe handler and the child view read and write the same values. A
 * horizontal swipe over the column moves the week index or the day index, depending on the current
 * view. Dialogs are opened by writing a string key into dialogo, and the sheet by setting hoja.
 */
package com.cyvanix.nativeapp

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/**
 * Holds no state of its own; every change goes through the passed-in holders or the elegirDia and
 * volverHoy callbacks.
 */
@Composable
internal fun AlmuerzoAppContent(
    hoy: LocalDate,
    vistaSemana: MutableState<Boolean>,
    semanaVista: MutableIntState,
    elegirDia: (Int) -> Unit,
    diaVista: MutableIntState,
    preview: Boolean,
    palette: Palette,
    hoja: MutableState<Boolean>,
    dialogo: MutableState<String>,
    datos: Datos,
    volverHoy: () -> Unit,
    base: Ciclo,
    lunesElegido: MutableState<Boolean>,
    scrollHoy: ScrollState,
    actual: Int,
    scrollSemana: ScrollState
) {
    // maxHeight here is measured after the safe-drawing insets are removed, so the 620dp check
    // below sees the usable height only.
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .safeDrawingPadding(),
        contentAlignment = Alignment.TopCenter
    ) {
        // Passed down to AlmuerzoVista as baja; it is true on short screens, for example 560dp
        // tall.
        val baja = maxHeight < 620.dp
        // The 60dp swipe threshold is turned into pixels with the current density, for example
        // 165px at density 2.75.
        val umbral = with(LocalDensity.current) { 60.dp.toPx() }
        // Content is capped at 480dp wide and centred by the parent's TopCenter alignment.
        Column(
            Modifier
                .widthIn(max = 480.dp)
                .fillMaxSize()
                .padding(horizontal = 16.dp)
                // Deslizar en horizontal cambia de semana o de día según la vista
                .pointerInput(vistaSemana.value, semanaVista.intValue, diaVista.intValue, hoy, umbral) {
                    // The drag totals are reset on start, end and cancel, so no movement carries
                    // over into the next gesture.
                    var x = 0f
                    var y = 0f
                    detectDragGestures(
                        onDragStart = { x = 0f; y = 0f },
                        onDrag = { _, drag ->
                            x += drag.x
                            y += drag.y
                        },
                        onDragEnd = {
                            val horizontal = kotlin.math.abs(x) > kotlin.math.abs(y) * 1.2f
                            if (horizontal && kotlin.math.abs(x) > umbral) {
                                // A swipe to the left (negative x) moves forward and a swipe to
                                // the right moves back; with x=-200, y=100 and umbral=165, the
                                // 200>120 and 200>165 checks pass, so dir=1.
                                val dir = if (x < 0f) 1 else -1
                                if (vistaSemana.value) {
                                    // Week stays within 1..4; at 4 a further forward swipe
                                    // clamps to 4 and nothing is written.
                                    val nueva = (semanaVista.intValue + dir).coerceIn(1, 4)
                                    if (nueva != semanaVista.intValue) {
                                        semanaVista.intValue = nueva
                                    }
                                } else {
                                    // Day index stays within 0..4 (Monday..Friday).
                                    val nueva = (diaVista.intValue + dir).coerceIn(0, 4)
                                    if (nueva != diaVista.intValue) {
                                        diaVista.intValue = nueva
                                        // elegirDia runs only when the day actually changed, never
                                        // on a swipe that hits either end.
                                        elegirDia(nueva)
                                    }
                                }
                            }
                            x = 0f
                            y = 0f
                        },
                        onDragCancel = { x = 0f; y = 0f }
                    )
                }
        ) {
            // The header's two callbacks open the sheet and put "ajustes" into the shared dialogo
            // key.
            AppHeader(hoy, vistaSemana.value, semanaVista.intValue, preview, palette, { hoja.value = true }, { dialogo.value = "ajustes" })
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Segment 0 is Hoy and 1 is Semana, so onChange turns the chosen index into the
                // boolean view flag.
                Segmentos(listOf("Hoy", "Semana"), if (vistaSemana.value) 1 else 0, palette, Modifier.weight(1f), 379, true, icons = listOf(WebIcon.Bowl, WebIcon.Calendar), onSelect = { vistaSemana.value = it == 1 })
                // Uses the same dialogo key as the header, here with "buscar".
                WebIconButton(WebIcon.Search, "Buscar plato o postre", palette, { dialogo.value = "buscar" }, enabled = true)
            }
            Spacer(Modifier.height(10.dp))

            // weight(1f) gives this area all the height the header, toggle and spacers leave.
            // Entering Semana slides in from the right by one twelfth of the width (40px at
            // 480px), and entering Hoy slides in from the left.
            AnimatedContent(
                targetState = vistaSemana.value,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                transitionSpec = {
                    val sentido = if (targetState) 1 else -1
                    fadeIn(movimiento(180)) + slideInHorizontally(movimiento(375)) { it / 12 * sentido } togetherWith
                        fadeOut(movimiento(170)) + slideOutHorizontally(movimiento(170)) { -it / 12 * sentido }
                },
                label = "cambio de vista"
            ) { soyVistaSemana ->
                AlmuerzoVista(
                    vistaSemana = vistaSemana,
                    hoy = hoy,
                    palette = palette,
                    baja = baja,
                    elegirDia = elegirDia,
                    datos = datos,
                    preview = preview,
                    volverHoy = volverHoy,
                    diaVista = diaVista,
                    semanaVista = semanaVista,
                    base = base,
                    lunesElegido = lunesElegido,
                    scrollHoy = scrollHoy,
                    actual = actual,
                    scrollSemana = scrollSemana,
                    semana = soyVistaSemana
                )
            }
            // Bottom gap below the animated area.
            Spacer(Modifier.height(16.dp))
        }
    }
}

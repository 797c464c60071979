/*
 * Builds the contents of a week sheet that lists the five weekdays of the week held in
 * semanaVista, with a selector for weeks 1 to 4 that changes only that viewed week. Week numbers
 * are stored 1-based while Segmentos works with 0-based indices, so values are shifted by one in
 * each direction. Tapping a day calls elegirDia, then sets vistaSemana and hoja to false. The
 * "Volver a hoy" button calls volverHoy and then also sets hoja to false.
 */
package com.cyvanix.nativeapp

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/** Hoja de semana: muestra los cinco días de la semana elegida;
 *  elegir un día lo abre y cierra la hoja. */
@Composable
fun ColumnScope.SemanaSheetContent(
    palette: Palette,
    hoja: MutableState<Boolean>,
    actual: Int,
    semanaVista: MutableIntState,
    preview: Boolean,
    volverHoy: () -> Unit,
    datos: Datos,
    elegirDia: (Int) -> Unit,
    vistaSemana: MutableState<Boolean>,
    hoy: LocalDate,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp)
            .padding(bottom = 20.dp)
    ) {
        DialogHeading("Semana ${semanaVista.intValue}", palette) { hoja.value = false }
        MutedNote("Elige una semana para previsualizarla.", palette)
        Spacer(Modifier.height(12.dp))
        // Segmentos uses 0-based indices: week 3 becomes seleccion 2, and picking index 0 stores
        // week 1 back. actual gets the same shift so the current week lines up with its segment.
        Segmentos(
            labels = (1..4).map { it.toString() },
            index = semanaVista.intValue - 1,
            p = palette,
            actual = actual - 1,
            onSelect = { semanaVista.intValue = it + 1 }
        )
        Spacer(Modifier.height(12.dp))
        // Un renglón por día de la semana vista; se marca el de hoy si es la semana actual.
        for (i in 0..4) {
            // i serves as the day index (0 = Monday) into both the menu and MenuData.nombres, so
            // both lists must keep the same weekday order.
            val comida = datos.menu.comida(semanaVista.intValue, i)
            // The row is marked only when the viewed week is the current one and i equals
            // dayOfWeek minus one. Monday (value 1) gives 0. Saturday and Sunday give 5 and 6,
            // which the loop never reaches, so no row is marked on weekends.
            WeekRow(MenuData.nombres[i], comida, palette, onClick = {
                elegirDia(i)
                vistaSemana.value = false
                hoja.value = false
            }, actual = semanaVista.intValue == actual && i == hoy.dayOfWeek.value - 1)
            Spacer(Modifier.height(10.dp))
        }
        // The button shows when in preview or when vistaSemana is set.
        if (preview || vistaSemana.value) {
            // volverHoy runs before hoja is cleared, so any state reset happens while the sheet is
            // still open.
            WebButton("Volver a hoy", palette, {
                volverHoy()
                hoja.value = false
            }, icon = WebIcon.Left)
        }
    }
}

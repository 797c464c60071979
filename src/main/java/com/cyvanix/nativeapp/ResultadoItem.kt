/*
 * Draws one search result as a WeekRow labelled with its day and week, and reports taps through
 * onResult.
 */
package com.cyvanix.nativeapp

import androidx.compose.runtime.Composable

@Composable
fun ResultadoItem(
    items: List<Resultado>,
    index: Int,
    palette: Palette,
    onResult: (Resultado) -> Unit,
) {
    // index must be within items, and resultado.dia must occur in MenuData.dias, because a missing
    // day makes indexOf return -1.
    val resultado = items[index]
    // Day name shown for the result, looked up by the day's position in MenuData.dias
    val dayName = MenuData.nombres[MenuData.dias.indexOf(resultado.dia)]
    // For week 2, the description reads "Semana 2 · " followed by the day name.
    WeekRow(
        day = dayName,
        comida = resultado.comida,
        p = palette,
        onClick = { onResult(resultado) },
        subtitle = "Semana ${resultado.semana} · $dayName",
    )
}

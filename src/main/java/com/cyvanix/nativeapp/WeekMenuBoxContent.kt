/*
 * Lays out five weekday rows in a scrolling column, each sized to share the visible height.
 * Tapping a row reports its index through onDay. Today's row is highlighted only while the current
 * week is on screen.
 */
package com.cyvanix.nativeapp

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate

internal class WeekMenuBoxContent(
  private val scroll: ScrollState,
  private val menu: MenuData,
  private val viewedWeek: Int,
  private val palette: Palette,
  private val onDay: (Int) -> Unit,
  private val actual: Int,
  private val hoy: LocalDate,
) {
  @Composable
  operator fun invoke(scope: BoxWithConstraintsScope) {
    // This takes a fifth of the height left after subtracting 40dp, with a floor of 76dp. For
    // example, 640dp gives 120dp per row, and 400dp gives 72dp, which is raised to 76dp.
    val altura = ((scope.maxHeight - 40.dp) / 5).coerceAtLeast(76.dp)
    Column(
      Modifier.fillMaxWidth().verticalScroll(scroll),
      verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
      // The index i selects both the meal from menu and the label from MenuData.nombres.
      for (i in 0..4) {
        val comida = menu.comida(viewedWeek, i)
        // Keying the remember on onDay and i keeps the same click lambda across recompositions
        // until either of them changes.
        val seleccionar = remember(onDay, i) { { onDay(i) } }
        // dayOfWeek.value is 1 for Monday, so Monday maps to row 0. Saturday and Sunday map to 5
        // and 6, which fall outside 0..4, so no row is selected on weekends.
        WeekRow(
          day = MenuData.nombres[i],
          comida = comida,
          p = palette,
          onClick = seleccionar,
          modifier = Modifier.heightIn(min = altura),
          selected = viewedWeek == actual && i == hoy.dayOfWeek.value - 1,
        )
      }
    }
  }
}

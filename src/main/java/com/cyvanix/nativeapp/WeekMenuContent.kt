/*
 * Fills the available space with a BoxWithConstraints and hands its constraints to
 * WeekMenuBoxContent. The viewed week comes from the call rather than a field, so one instance can
 * draw whichever week an animation is showing.
 */
package com.cyvanix.nativeapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import java.time.LocalDate

private class WeekMenuContent(
  private val scroll: ScrollState,
  private val menu: MenuData,
  private val palette: Palette,
  private val onDay: (Int) -> Unit,
  private val actual: Int,
  private val hoy: LocalDate,
) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    viewedWeek: Int,
  ) {
    // The full-size box lets the inner content measure rows against the real screen height.
    BoxWithConstraints(Modifier.fillMaxSize()) {
      WeekMenuBoxContent(
        scroll = scroll,
        menu = menu,
        viewedWeek = viewedWeek,
        palette = palette,
        onDay = onDay,
        actual = actual,
        hoy = hoy,
      ).invoke(this)
    }
  }
}

@Composable
internal fun AnimatedContentScope.weekMenuContent(
  scroll: ScrollState,
  menu: MenuData,
  palette: Palette,
  onDay: (Int) -> Unit,
  actual: Int,
  hoy: LocalDate,
  viewedWeek: Int,
) = WeekMenuContent(scroll, menu, palette, onDay, actual, hoy)(this, viewedWeek)

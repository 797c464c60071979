/*
 * Shows the menu page for one day inside a vertically scrolling column, or a rest-day surface with
 * a link to Monday when descanso is set. A change of week, day or preview mode runs a horizontal
 * slide-and-fade transition. The transition's direction comes from a linear day index, so moving
 * forward in the calendar slides content in from the right and moving back slides it in from the
 * left.
 */
package com.cyvanix.nativeapp

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

private class TodayMenuContent(
  private val scroll: ScrollState,
  private val descanso: Boolean,
  private val palette: Palette,
  private val week: Int,
  private val day: Int,
  private val preview: Boolean,
  private val onMonday: () -> Unit,
  private val datos: Datos,
  private val compact: Boolean,
  private val onToday: () -> Unit,
) {
  @Composable
  operator fun invoke(scope: BoxWithConstraintsScope) {
    // The height is read from the outer box here, because inside the verticalScroll column below
    // the height constraint is unbounded.
    val altura = scope.maxHeight
    Column(Modifier.fillMaxWidth().verticalScroll(scroll), verticalArrangement = Arrangement.Top) {
      if (descanso) {
        WebSurface(
          palette = palette,
          modifier = Modifier.fillMaxWidth(),
        ) {
          WebSurfaceContent(
            palette = palette,
            onMonday = onMonday,
          )
        }
      } else {
        // The Triple is the animation key, so a new week, day or preview flag each starts a
        // transition.
        AnimatedContent(
          targetState = Triple(week, day, preview),
          transitionSpec =
            remember<AnimatedContentTransitionScope<Triple<Int, Int, Boolean>>.() -> ContentTransform> {
              {
                // This maps a state to a day count. For example, week 2 day 3 gives 13 and week 3
                // day 0 gives 15.
                val indice = { estado: Triple<Int, Int, Boolean> -> estado.first * 5 + estado.second }
                // Going from 13 to 15 gives 1, so content enters from the right (+width/10) and
                // leaves to the left (−width/16). A preview-only toggle keeps the index equal and
                // also gives 1.
                val delta = if (indice(targetState) >= indice(initialState)) 1 else -1
                (
                  fadeIn(movimiento(180), initialAlpha = 0f) +
                    slideInHorizontally(movimiento(420)) { it / 10 * delta }
                ) togetherWith
                  (
                    fadeOut(movimiento(130), targetAlpha = 0f) +
                      slideOutHorizontally(movimiento(130)) { -it / 16 * delta }
                  )
              }
            },
          label = "cambio de comida",
        ) {
          TodayMenuPage(datos, altura, palette, compact, onToday)
        }
      }
    }
  }
}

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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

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
          p = palette,
          modifier = Modifier.fillMaxWidth(),
        ) {
          DescansoContent(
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
          TodayMenuPage(datos, altura, palette, compact, onToday, it)
        }
      }
    }
  }
}

@Composable
internal fun BoxWithConstraintsScope.todayMenuContent(
  scroll: ScrollState,
  compact: Boolean,
  palette: Palette,
  week: Int,
  day: Int,
  descanso: Boolean,
  onMonday: () -> Unit,
  datos: Datos,
  preview: Boolean,
  onToday: () -> Unit,
) = TodayMenuContent(scroll, descanso, palette, week, day, preview, onMonday, datos, compact, onToday)(this)

/** Día sin clases: un aviso y el enlace al menú del lunes. */
@Composable
fun DescansoContent(palette: Palette, onMonday: () -> Unit) {
  Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
    Text("Hoy no hay clases", color = palette.text, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
    MutedNote("Es día de descanso: no se sirve almuerzo.", palette, center = false)
    WebButton("Ver el menú del lunes", palette, onMonday, icon = WebIcon.Calendar)
  }
}

/** La comida de un día: el estado es (semana, día, vista previa). */
@Composable
fun TodayMenuPage(datos: Datos, altura: Dp, palette: Palette, compact: Boolean, onToday: () -> Unit, estado: Triple<Int, Int, Boolean>) {
  val (semana, dia, preview) = estado
  val comida = datos.menu.comida(semana, dia)
  WebSurface(p = palette, modifier = Modifier.fillMaxWidth().heightIn(min = altura * if (compact) 0.5f else 0.6f)) {
    Column(Modifier.padding(if (compact) 16.dp else 22.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
      Text("${MenuData.nombres[dia]} · Semana $semana", color = palette.muted, fontSize = 15.sp, fontWeight = FontWeight.Bold)
      Text(comida.plato, color = palette.text, fontSize = if (compact) 24.sp else 28.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 32.sp)
      Row(verticalAlignment = Alignment.CenterVertically) {
        WebGlyph(WebIcon.Dessert, palette.accent, Modifier.size(20.dp))
        Spacer(Modifier.width(8.dp))
        Text(comida.postre, color = palette.text, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
      }
      MutedNote("Acompañamiento: ${datos.menu.acompanamiento}", palette, center = false)
      if (preview) {
        Spacer(Modifier.height(4.dp))
        WebButton("Volver a hoy", palette, onToday, icon = WebIcon.Left)
      }
    }
  }
}

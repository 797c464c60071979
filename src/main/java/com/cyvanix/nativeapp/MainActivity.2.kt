/*
 * Hosts the app's single Compose screen. It reads appearance settings and any manual week override
 * from the repository, works out the current cycle week for today, and shows either one day's menu
 * or the whole week. All navigation lives in saveable state here: the viewed week and weekday, the
 * week/day toggle, the open dialog and the week sheet. Child screens change that state only
 * through callbacks. Two effects keep the view following the real week and day as the date
 * changes, and a back handler returns to today.
 */
package com.cyvanix.nativeapp

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import java.time.LocalDate

private const val FORM = "https://docs.google.com/forms/d/e/FORM_ID/viewform"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlmuerzoApp(datos: Datos, hoy: LocalDate, repo: MenuRepository, vistaSemanaInicial: Boolean, abrirFormulario: () -> Unit) {
    // Read from the repository once. Later edits update both this state and storage through
    // guardarApariencia.
    var estilo by remember { mutableStateOf(repo.estilo()) }
    var tema by remember { mutableStateOf(repo.tema()) }
    // For example, tema "sistema" with the device in dark mode gives claro false. Any value other
    // than "claro" or "sistema" also gives the dark scheme.
    val claro = tema == "claro" || (tema == "sistema" && !isSystemInDarkTheme())
    val colores = palette(estilo, claro)
    // Kept as a MutableState so that setting or clearing a manual week recomposes and switches
    // ciclo between the stored override and datos.ciclo.
    val manual = remember { mutableStateOf(repo.semanaManual()) }
    val ciclo = manual.value ?: datos.ciclo
    val actual = semanaDelCiclo(hoy, ciclo)
    var vistaSemana by rememberSaveable { mutableStateOf(vistaSemanaInicial) }
    val scrollHoy = rememberScrollState(); val scrollSemana = rememberScrollState()
    var semanaVista by rememberSaveable { mutableIntStateOf(actual) }
    // Maps the ISO weekday (Monday 1 … Sunday 7) to a 0-based index clamped to 0..4. Saturday
    // (6→5) and Sunday (7→6) therefore both show Friday, index 4.
    var diaVista by rememberSaveable { mutableIntStateOf((hoy.dayOfWeek.value - 1).coerceIn(0, 4)) }
    var lunesElegido by rememberSaveable { mutableStateOf(false) }
    var verMenuFinDeSemana by rememberSaveable { mutableStateOf(false) }
    var dialogo by rememberSaveable { mutableStateOf("") }
    var hoja by rememberSaveable { mutableStateOf(false) }
    // Records the last current week so the effect below can tell whether the user was still
    // following it.
    var previoActual by rememberSaveable { mutableIntStateOf(actual) }

    // Follow the current week unless the user had moved to another one
    LaunchedEffect(actual) {
        // For example, viewing week 2 while actual was 2, then actual becomes 3: the view moves to
        // 3. Had the user been on week 1, it would stay there.
        if (semanaVista == previoActual) semanaVista = actual
        previoActual = actual
    }

    // Stored as an ISO string so it fits in saved state, and parsed back with LocalDate.parse.
    var diaAnterior by rememberSaveable { mutableStateOf(hoy.toString()) }

    // When the date changes, move to the new day if the previous day was still on screen
    LaunchedEffect(hoy) {
        val anterior = LocalDate.parse(diaAnterior)
        // Auto-advances only when the shown weekday matches the previous date's clamped index and
        // the user has not explicitly chosen the Monday view or a weekend menu.
        if (diaVista == (anterior.dayOfWeek.value - 1).coerceIn(0, 4) && !lunesElegido && !verMenuFinDeSemana) {
            diaVista = (hoy.dayOfWeek.value - 1).coerceIn(0, 4)
        }
        diaAnterior = hoy.toString()
    }

    // True when the screen shows something other than today's menu
    val preview = semanaVista != actual ||
        (hoy.dayOfWeek.value in 1..5 && diaVista != hoy.dayOfWeek.value - 1) ||
        lunesElegido || verMenuFinDeSemana

    val volverHoy: () -> Unit = {
        semanaVista = actual
        diaVista = (hoy.dayOfWeek.value - 1).coerceIn(0, 4)
        vistaSemana = false; lunesElegido = false; verMenuFinDeSemana = false
    }
    // Choosing a day on Saturday or Sunday sets verMenuFinDeSemana. That marks the view as a
    // preview and keeps the date effect from moving it.
    val elegirDia: (Int) -> Unit = { d ->
        diaVista = d
        if (hoy.dayOfWeek.value > 5) verMenuFinDeSemana = true
    }
    // Back is intercepted only when no dialog or sheet is open and the screen is away from today's
    // day view.
    BackHandler(enabled = dialogo.isEmpty() && !hoja && (preview || vistaSemana), onBack = volverHoy)

    val view = LocalView.current
    SideEffect {
        // Without an Activity context there is no window, so the system bar appearance is left
        // unchanged.
        val w = (view.context as? Activity)?.window ?: return@SideEffect
        WindowCompat.getInsetsController(w, view).apply {
            isAppearanceLightStatusBars = claro
            isAppearanceLightNavigationBars = claro
        }
    }
    MaterialTheme(
        colorScheme = if (claro) lightColorScheme(primary = colores.primary, onPrimary = colores.onPrimary, background = colores.background, surface = colores.dialog, onSurface = colores.text, onSurfaceVariant = colores.muted, outline = colores.stroke)
        else darkColorScheme(primary = colores.primary, onPrimary = colores.onPrimary, background = colores.background, surface = colores.dialog, onSurface = colores.text, onSurfaceVariant = colores.muted, outline = colores.stroke),
        typography = tipografia(estilo == "original")
    ) {
        AppBackground(colores) {
            Column(Modifier.fillMaxSize().safeDrawingPadding()) {
                Row(Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 10.dp, end = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Titulo(vistaSemana, hoy, colores.text, Modifier.weight(1f))
                    Box(Modifier.size(46.dp).clip(CircleShape).clickable { dialogo = "ajustes" }.semantics { contentDescription = "Configuración" }, Alignment.Center) {
                        Icon(Icons.Outlined.Settings, null, tint = colores.text.copy(alpha = .78f), modifier = Modifier.size(29.dp))
                    }
                }
                // datos.menu is indexed by semanaVista, so it needs an entry for every week that
                // actual, a manual choice or a search result can produce.
                AnimatedContent(vistaSemana, label = "vista") { semanal ->
                    if (semanal) ContenidoSemana(datos.menu[semanaVista], semanaVista, actual, hoy, colores, scrollSemana, { hoja = true }) { d -> elegirDia(d); vistaSemana = false }
                    else {
                        // Scrolls the day view back to the top whenever the week, weekday or
                        // Monday flag changes.
                        LaunchedEffect(semanaVista, diaVista, lunesElegido) { scrollHoy.scrollTo(0) }
                        ContenidoDia(datos.menu[semanaVista], ciclo, semanaVista, diaVista, actual, hoy, preview, lunesElegido, colores, scrollHoy, elegirDia, volverHoy, { lunesElegido = it }, { hoja = true }, { dialogo = "buscar" })
                    }
                }
            }
        }
        if (hoja) {
            ModalBottomSheet(
                onDismissRequest = { hoja = false },
                sheetMaxWidth = 480.dp,
                containerColor = colores.dialog,
                contentColor = colores.text
            ) {
                // Picking a week and day from the sheet also leaves week view and closes the
                // sheet. The reset callback closes it and returns to today.
                HojaSemanas(datos.menu, actual, semanaVista, preview, hoy, colores, { hoja = false; volverHoy() }) { s, d -> semanaVista = s; elegirDia(d); vistaSemana = false; hoja = false }
            }
        }
        // dialogo names the open dialog, and an empty string means none. The "semana" and
        // "novedades" dialogs return to "ajustes" when closed. The automatic option recomputes
        // semanaVista from datos.ciclo directly, because ciclo in this composition still holds the
        // manual value. After a manual week is saved, manual is re-read from the repository so
        // ciclo matches what was stored.
        when (dialogo) {
            "buscar" -> Buscar(datos.menu, colores, { dialogo = "" }) { r -> semanaVista = r.semana; elegirDia(MenuData.dias.indexOf(r.dia)); vistaSemana = false; dialogo = "" }
            "ajustes" -> Ajustes(colores, estilo, tema, claro, manual.value != null, actual, { dialogo = "" }, { estilo = it; repo.guardarApariencia(estilo, tema) }, { tema = it; repo.guardarApariencia(estilo, tema) }, { dialogo = "semana" }, { repo.automatico(); manual.value = null; semanaVista = semanaDelCiclo(hoy, datos.ciclo) }, { dialogo = "novedades" }, abrirFormulario)
            "semana" -> ElegirSemana(datos.menu, actual, hoy, colores, { dialogo = "ajustes" }) { s -> repo.guardarSemana(s, hoy); manual.value = repo.semanaManual(); semanaVista = s; dialogo = "ajustes" }
            "novedades" -> Novedades(datos.novedades, colores) { dialogo = "ajustes" }
        }
    }
}

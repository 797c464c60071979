/*
 * Shows the app's single screen from the repository's data and keeps it current. Loaded data and
 * today's date live in Compose state, so changing either redraws AlmuerzoApp. While the activity
 * is started, a coroutine refreshes the date every minute. Each resume reloads the data and starts
 * a background sync, reloading again only when the sync reports a change.
 */
package com.cyvanix.nativeapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val FORM = "https://docs.google.com/forms/d/e/FORM_ID/viewform"

/**
 * Hosts the app's single Compose screen. It reads appearance settings and any manual week override
 * from the repository, works out the current cycle week for today, and shows either one day's menu
 * or the whole week. All navigation lives in saveable state here: the viewed week and weekday, the
 * week/day toggle, the open dialog and the week sheet. Child screens change that state only
 * through callbacks. Two effects keep the view following the real week and day as the date
 * changes, and a back handler returns to today.
 */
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
    val vistaSemanaEstado = rememberSaveable { mutableStateOf(vistaSemanaInicial) }
    var vistaSemana by vistaSemanaEstado
    val scrollHoy = rememberScrollState(); val scrollSemana = rememberScrollState()
    val semanaVistaEstado = rememberSaveable { mutableIntStateOf(actual) }
    var semanaVista by semanaVistaEstado
    // Maps the ISO weekday (Monday 1 … Sunday 7) to a 0-based index clamped to 0..4. Saturday
    // (6→5) and Sunday (7→6) therefore both show Friday, index 4.
    val diaVistaEstado = rememberSaveable { mutableIntStateOf((hoy.dayOfWeek.value - 1).coerceIn(0, 4)) }
    var diaVista by diaVistaEstado
    val lunesElegidoEstado = rememberSaveable { mutableStateOf(false) }
    var lunesElegido by lunesElegidoEstado
    var verMenuFinDeSemana by rememberSaveable { mutableStateOf(false) }
    val dialogoEstado = rememberSaveable { mutableStateOf("") }
    var dialogo by dialogoEstado
    val hojaEstado = rememberSaveable { mutableStateOf(false) }
    var hoja by hojaEstado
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
        // Scrolls the day view back to the top whenever the week, weekday or Monday flag changes.
        LaunchedEffect(semanaVista, diaVista, lunesElegido) { scrollHoy.scrollTo(0) }
        AppBackground(colores) {
            AlmuerzoAppContent(hoy, vistaSemanaEstado, semanaVistaEstado, elegirDia, diaVistaEstado, preview, colores, hojaEstado, dialogoEstado, datos, volverHoy, ciclo, lunesElegidoEstado, scrollHoy, actual, scrollSemana)
        }
        if (hoja) {
            ModalBottomSheet(
                onDismissRequest = { hoja = false },
                sheetMaxWidth = 480.dp,
                containerColor = colores.dialog,
                contentColor = colores.text
            ) {
                // Picking a day from the sheet also leaves week view and closes the sheet. The
                // reset callback returns to today and closes it.
                SemanaSheetContent(colores, hojaEstado, actual, semanaVistaEstado, preview, volverHoy, datos, elegirDia, vistaSemanaEstado, hoy)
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

class MainActivity : ComponentActivity() {
    private val repo: MenuRepository by lazy { MenuRepository(this) }
    /**
     * While this is null, setContent draws nothing.
     */
    private val data = mutableStateOf<Datos?>(null)
    private val now = mutableStateOf(LocalDate.now())
    private var syncJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        data.value = repo.datos()
        repo.programarSincronizacion()
        lifecycleScope.launch {
            // The loop is cancelled on stop and relaunched on each start, so it does not tick in
            // the background.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                while (true) {
                    // Refresh the current date every minute while started.
                    now.value = LocalDate.now()
                    delay(60_000)
                }
            }
        }
        setContent {
            data.value?.let {
                // Open the week view when the link ends in "semana" or has vista=semana.
                val uri = intent?.data
                val startInWeekView = uri != null &&
                    (uri.lastPathSegment == "semana" || uri.getQueryParameter("vista") == "semana")
                AlmuerzoApp(
                    datos = it,
                    hoy = now.value,
                    repo = repo,
                    vistaSemanaInicial = startInWeekView,
                    abrirFormulario = {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(FORM)
                            )
                        )
                    },
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The minute loop is stopped while the activity is in the background, so the date may have
        // changed since it last ran.
        now.value = LocalDate.now()
        data.value = repo.datos()
        // Skip if a sync is already running.
        if (syncJob?.isActive == true) return
        // lifecycleScope lives until destroy, so a sync can outlast a pause; syncJob is what the
        // check above sees on the next resume.
        syncJob = lifecycleScope.launch {
            // The sync runs on the IO dispatcher, and the result is handled back on the main
            // thread.
            val r = withContext(Dispatchers.IO) { repo.sincronizar() }
            if (r.changed) data.value = repo.datos()
        }
    }
}

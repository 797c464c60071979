/*
 * Builds the Compose pieces of the app shell: a full-screen background, a header with the title
 * and week controls, a strip of days, the day's menu, the week's menu and a "VISTA PREVIA" tag.
 * Each public composable takes a Palette `p` for its colors and hands the caller's state (week,
 * selected day, preview flag) and callbacks to content functions that draw the details. The header
 * measures its own text to choose between one row and a stacked layout, and WeekMenu animates each
 * change of `week` in from the side matching its direction. The caller owns the state and changes
 * it through the callbacks.
 */
package com.cyvanix.nativeapp

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import java.time.format.DateTimeFormatter
import java.util.Locale
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate

// ─── Shell de la app: fondo ────────────────────────────────────────

/**
 * Fondo de la app: `p.background` con un degradado radial que
 * nace por encima del borde superior.
 *
 * `drawWithCache` evita crear Brushes radiales por frame.
 */
@Composable
fun AppBackground(p: Palette, content: @Composable () -> Unit) {
    // The Box fills all available space, and `onDrawBehind` paints below the content, so the
    // children drawn by `content()` always sit on top of the fill and the glow.
    Box(
        Modifier
            .fillMaxSize()
                .drawWithCache {
                // The cache block runs again when the size changes, so the brush follows the box.
                // For a height of 800 px the center is at y = -80 px and the radius is 680 px, so
                // the light color fades into the background about 600 px down the screen.
                val glowTop = Brush.radialGradient(
                    colors = listOf(p.light, p.background),
                    center = Offset(size.width / 2f, -size.height * 0.10f),
                    radius = size.height * 0.85f,
                )
                onDrawBehind {
                    // The solid fill goes first and the gradient on top. The gradient ends in
                    // `p.background`, and beyond its radius it keeps that color, so the glow
                    // merges into the fill with no visible edge.
                    drawRect(p.background)
                    drawRect(glowTop)
                }
            }
    ) { content() }
}

// ─── Encabezado del menú: "Hoy" grande ─────────────────────────────

@Composable
fun AppHeader(
    hoy: LocalDate,
    weekView: Boolean,
    week: Int,
    preview: Boolean,
    p: Palette,
    onWeek: () -> Unit,
    onSettings: () -> Unit,
) {
    // BoxWithConstraints supplies `maxWidth`, which the check below compares against the measured
    // text to pick the layout.
    BoxWithConstraints(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp)
            .padding(top = 20.dp, bottom = 12.dp)
    ) {
        val density = LocalDensity.current
        // The remembered measurer is used only to measure the title and the week label before
        // layout. Nothing is drawn with it.
        val textMeasurer = rememberTextMeasurer()
        val title = if (weekView) "Semana" else "Hoy"
        // The week view uses a smaller title, so "Semana" needs less room than it would at the
        // size used for "Hoy".
        val fontSize = if (weekView) 34.sp else 38.sp
        val fontFamily = MaterialTheme.typography.bodyLarge.fontFamily
        // The width comes back in pixels and is converted to dp so it can be added to dp values
        // and compared with `maxWidth`. The style repeats the size, weight and spacing used for
        // the title.
        val titleWidth = with(density) {
            textMeasurer.measure(
                text = AnnotatedString(title),
                style = TextStyle(
                    fontSize = fontSize,
                    fontWeight = FontWeight.ExtraBold,
                    fontFamily = fontFamily,
                    letterSpacing = (-0.7).sp,
                ),
            ).size.width.toDp()
        }
        // The label text includes the week number, so a two-digit week measures wider than a
        // one-digit week.
        val weekLabelWidth = with(density) {
            textMeasurer.measure(
                text = AnnotatedString("Semana $week"),
                style = TextStyle(
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = fontFamily,
                ),
            ).size.width.toDp()
        }
        // The button gets 42 dp beyond its label but never less than 132 dp. For example, a 70 dp
        // label gives 112 dp, which is raised to 132 dp, while a 100 dp label gives 142 dp.
        val weekButtonWidth = (weekLabelWidth + 42.dp).coerceAtLeast(132.dp)
        // `previewLayer` moves between 0 and 1 whenever `preview` changes, and the intermediate
        // values are passed to `controls`, which lets the preview state change gradually instead
        // of switching at once.
        val previewLayer by animateFloatAsState(
            targetValue = if (preview) 1f else 0f,
            animationSpec = movimiento(300),
            label = "aviso de vista previa",
        )
        // Si título y controles no caben en una fila, se apilan.
        if (maxWidth < titleWidth + weekButtonWidth + 68.dp) {
            // Stacked layout: the heading takes the first line, and the controls go on a line
            // below it, pushed to the right edge, 10 dp lower.
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                heading(
                    modifier = Modifier,
                    p = p,
                    label = title,
                    fontSize = fontSize,
                    hoy = hoy,
                )
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    controls(
                        p = p,
                        week = week,
                        onWeek = onWeek,
                        onSettings = onSettings,
                        previewLayer = previewLayer,
                    )
                }
            }
        } else {
            // Single-row layout: heading and controls share a bottom baseline area with 12 dp
            // between them. The 68 dp in the check above covers this gap and the remaining
            // controls.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                // `weight(1f)` gives the heading all width the controls do not use, which keeps
                // the controls against the right edge.
                heading(
                    modifier = Modifier.weight(1f),
                    p = p,
                    label = title,
                    fontSize = fontSize,
                    hoy = hoy,
                )
                controls(
                    p = p,
                    week = week,
                    onWeek = onWeek,
                    onSettings = onSettings,
                    previewLayer = previewLayer,
                )
            }
        }
    }
}

/**
 * Wraps the day strip in a rounded surface. The selected index and `onSelect` are handed down
 * unchanged, so the caller decides which day is marked.
 */
@Composable
fun TiraDias(
    fecha: LocalDate,
    hoy: LocalDate,
    selected: Int,
    p: Palette,
    compact: Boolean,
    onSelect: (Int) -> Unit,
) {
    WebSurface(
        p = p,
        shape = RoundedCornerShape(18.dp),
    ) {
        BoxWithConstraints(
            Modifier
                .fillMaxWidth()
                .padding(4.dp)
                // Los días forman un grupo de selección para la
                // accesibilidad: solo uno puede estar marcado.
                .selectableGroup()
        ) {
            // Arguments are positional and not in the order of this function's parameters.
            // `selected` is an Int, so a reordering may still compile while passing the wrong
            // value.
            tiraDiasContent(selected, p, fecha, compact, hoy, onSelect)
        }
    }
}

/**
 * Un día elegido no lleva doble señal. Si además es hoy, el borde
 * principal ya marca el estado; el contorno queda solo para días
 * distintos del seleccionado.
 */
fun mostrarContornoHoy(fecha: LocalDate, hoy: LocalDate, selected: Int, current: Int): Boolean =
    fecha == hoy && selected != current

// ─── Menú de hoy ───────────────────────────────────────────────────

@Composable
fun TodayMenu(
    datos: Datos,
    week: Int,
    selected: Int,
    descanso: Boolean,
    compact: Boolean,
    p: Palette,
    preview: Boolean,
    modifier: Modifier,
    onToday: () -> Unit,
    onMonday: () -> Unit,
    state: ScrollState = rememberScrollState(),
) {
    // The caller's modifier is applied before `fillMaxWidth`. The default `state` is a fresh
    // remembered scroll state, so a caller that passes its own can keep or reset the scroll
    // position.
    BoxWithConstraints(modifier.fillMaxWidth()) {
        // These positional arguments must match the content function's parameter order exactly.
        // `week` and `selected` are both Int, so swapping them would compile and show the wrong
        // week or day.
        todayMenuContent(
            state,
            compact,
            p,
            week,
            selected,
            descanso,
            onMonday,
            datos,
            preview,
            onToday,
        )
    }
}

/** Etiqueta "VISTA PREVIA". */
@Composable
private fun PreviewTag(p: Palette) {
    // Text and dot colors have a light and a dark variant, chosen by `p.isLight`, so the tag
    // stays readable on either palette.
    val fg = Color(if (p.isLight) 0xFF755000 else 0xFFFDE68A)
    val bg = Color(if (p.isLight) 0xFFFFF3D8 else 0xFF51452C)
    Surface(shape = CircleShape, color = bg) {
        Row(
            Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 6 dp dot uses the text color on light palettes and a separate color on dark
            // ones.
            Box(
                Modifier
                    .size(6.dp)
                    .background(if (p.isLight) fg else Color(0xFFFBBF24), CircleShape)
            )
            // Small, extra-bold capitals with wide letter spacing keep the tag compact inside its
            // 12 dp by 6 dp padding.
            Text(
                "VISTA PREVIA",
                color = fg,
                fontSize = 11.sp,
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = 1.5.sp,
            )
        }
    }
}

// ─── Menú de la semana ─────────────────────────────────────────────

@Composable
fun WeekMenu(
    menu: MenuData,
    week: Int,
    actual: Int,
    hoy: LocalDate,
    p: Palette,
    modifier: Modifier,
    state: ScrollState = rememberScrollState(),
    onDay: (Int) -> Unit,
) {
    // Al cambiar de semana, el contenido entra deslizándose desde el
    // lado que corresponde a la dirección del cambio.
    AnimatedContent(
        targetState = week,
        modifier = modifier.fillMaxWidth(),
        transitionSpec = {
            val forward = targetState >= initialState
            val direction = if (forward) 1 else -1
            (
                fadeIn(movimiento(180), 0f) +
                    slideInHorizontally(movimiento(375)) { it / 12 * direction }
                ) togetherWith (
                fadeOut(movimiento(170), 0f) +
                    slideOutHorizontally(movimiento(170)) { -it / 12 * direction }
                )
        },
        label = "cambio de semana",
    ) { semana ->
        weekMenuContent(
            state,
            menu,
            p,
            onDay,
            actual,
            hoy,
            semana,
        )
    }
}

private val fechaLarga = DateTimeFormatter.ofPattern("EEEE d 'de' MMMM", Locale("es", "ES"))

/** Título grande ("Hoy" o "Semana") con la fecha de hoy debajo. */
@Composable
private fun heading(modifier: Modifier, p: Palette, label: String, fontSize: TextUnit, hoy: LocalDate) {
    Column(modifier) {
        Text(label, color = p.text, fontSize = fontSize, fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.7).sp)
        Text(hoy.format(fechaLarga).replaceFirstChar { it.uppercase() }, color = p.muted, fontSize = 15.sp, fontWeight = FontWeight.Medium)
    }
}

/** Aviso de vista previa, botón de la semana que abre la hoja y botón de ajustes. */
@Composable
private fun controls(p: Palette, week: Int, onWeek: () -> Unit, onSettings: () -> Unit, previewLayer: Float) {
    Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Box(Modifier.graphicsLayer { alpha = previewLayer }) { PreviewTag(p) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            WebSurface(p, Modifier.webClick(p, RoundedCornerShape(16.dp), onClick = onWeek), shape = RoundedCornerShape(16.dp)) {
                Row(Modifier.heightIn(min = 44.dp).padding(horizontal = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                    WebGlyph(WebIcon.Calendar, p.text, Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("Semana $week", color = p.text, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.width(4.dp))
                    WebGlyph(WebIcon.Down, p.muted, Modifier.size(16.dp))
                }
            }
            Box(Modifier.size(46.dp).clip(CircleShape).clickable { onSettings() }.semantics { contentDescription = "Configuración" }, Alignment.Center) {
                Icon(Icons.Outlined.Settings, null, tint = p.text.copy(alpha = .78f), modifier = Modifier.size(29.dp))
            }
        }
    }
}

/** Los cinco días de la semana de [fecha]; el elegido se rellena y hoy lleva contorno. */
@Composable
private fun BoxWithConstraintsScope.tiraDiasContent(
    selected: Int,
    p: Palette,
    fecha: LocalDate,
    compact: Boolean,
    hoy: LocalDate,
    onSelect: (Int) -> Unit,
) {
    val lunes = lunesDe(fecha)
    Row(Modifier.fillMaxWidth()) {
        for (i in 0..4) {
            val dia = lunes.plusDays(i.toLong())
            val shape = RoundedCornerShape(14.dp)
            Column(
                Modifier
                    .weight(1f)
                    .height(if (compact) 52.dp else 62.dp)
                    .then(if (mostrarContornoHoy(dia, hoy, selected, i)) Modifier.actualOutline(p.accent, 14.dp) else Modifier)
                    .webClick(p, shape, selected = i == selected, role = Role.Tab) { onSelect(i) }
                    .then(if (i == selected) Modifier.background(indicatorBrush(p), shape) else Modifier)
                    .semantics { contentDescription = MenuData.nombres[i] },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                val color = if (i == selected) (if (p.original) Color.White else p.text) else p.muted
                Text(MenuData.nombres[i].take(3), color = color, fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                Text(dia.dayOfMonth.toString(), color = color, fontSize = if (compact) 16.sp else 19.sp, fontWeight = FontWeight.ExtraBold)
            }
        }
    }
}

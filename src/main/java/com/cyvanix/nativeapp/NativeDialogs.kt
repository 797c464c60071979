/*
 * Builds the app's modal dialogs in Jetpack Compose: a shared dialog shell, a heading and a muted
 * note, and on top of them the settings, week picker, dish search and news dialogs. Each dialog
 * passes its body to WebDialog, which limits width and height, so long bodies scroll or shrink
 * inside it. State is kept locally with remember or rememberSaveable. It reaches the caller only
 * through callbacks such as onSave, onStyle, onTheme or onResult, and the caller decides when a
 * dialog is shown or closed. Selector is a reusable dropdown that the settings dialog uses through
 * Apariencia.
 */
package com.cyvanix.nativeapp

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.time.LocalDate

/**
 * Wraps content in a platform Dialog that opts out of the platform default width so this code sets
 * the size; a tap outside or the back action calls onClose.
 */
@Composable
fun WebDialog(
    p: Palette,
    onClose: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    val screenHeight = androidx.compose.ui.platform.LocalConfiguration.current.screenHeightDp.dp
    // Keeps 24 dp free above and below the dialog; on a very short window, say 180 dp, 180 - 48 =
    // 132 is raised to the 160 dp floor.
    val maxDialogHeight = (screenHeight - 48.dp).coerceAtLeast(160.dp)
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The horizontal padding comes before widthIn, so the 16 dp side margins stay outside the
        // 420 dp cap; imePadding adds the keyboard inset so fields stay above an open keyboard.
        Surface(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .widthIn(max = 420.dp)
                .fillMaxWidth()
                .heightIn(max = maxDialogHeight)
                .imePadding(),
            shape = RoundedCornerShape(22.dp),
            color = p.dialog,
            contentColor = p.text,
            border = BorderStroke(1.dp, p.stroke),
        ) {
            // Content runs in ColumnScope so callers can use weight, which Buscar and Novedades
            // rely on for their lists.
            Column(Modifier.padding(20.dp), content = content)
        }
    }
}

/**
 * With no onClose the title is centred on its own; with one, the title takes the remaining width
 * beside a close icon button.
 */
@Composable
fun DialogHeading(
    title: String,
    p: Palette,
    onClose: (() -> Unit)? = null,
) {
    if (onClose == null) {
        Text(
            title,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 14.dp),
            color = p.text,
            fontSize = 22.sp,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
            lineHeight = 28.sp,
        )
    } else {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                title,
                modifier = Modifier.weight(1f),
                color = p.text,
                fontSize = 22.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            WebIconButton(WebIcon.Close, "Cerrar", p, onClose)
        }
    }
}

/**
 * modifier is extended with fillMaxWidth so that textAlign has the full width to centre or start
 * the text in.
 */
@Composable
fun MutedNote(
    text: String,
    p: Palette,
    modifier: Modifier = Modifier,
    center: Boolean = true,
) = Text(
    text,
    modifier = modifier.fillMaxWidth(),
    color = p.muted,
    fontSize = 14.sp,
    fontWeight = FontWeight.Medium,
    textAlign = if (center) TextAlign.Center else TextAlign.Start,
    lineHeight = 20.sp,
)

/**
 * Settings dialog; nothing is stored here, each choice is passed straight to the matching callback
 * and the caller supplies the updated values back.
 */
@Composable
fun Ajustes(
    p: Palette,
    estilo: String,
    tema: String,
    claro: Boolean,
    manual: Boolean,
    semana: Int,
    onClose: () -> Unit,
    onStyle: (String) -> Unit,
    onTheme: (String) -> Unit,
    onWeek: () -> Unit,
    onAuto: () -> Unit,
    onNews: () -> Unit,
    onFeedback: () -> Unit,
) = WebDialog(p, onClose) {
    // Scrolls its own column, because WebDialog only caps the height and would otherwise clip the
    // lower buttons.
    Column(
        Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
    ) {
        DialogHeading("Ajustes", p)
        // An invisible copy with both fields reserves the widest layout so the dialog keeps its size
        Box {
            // Alpha 0 stops drawing but keeps the layout space, and clearAndSetSemantics keeps
            // screen readers from announcing the duplicate; claro is false so the style field is
            // present, with selectors disabled and no-op callbacks.
            Column(Modifier.graphicsLayer { alpha = 0f }.clearAndSetSemantics { }) {
                Apariencia(p, "grafito", "sistema", false, false, {}, {})
            }
            Column {
                // The live copy is drawn over the hidden one; Box takes the size of its largest
                // child, so the dialog does not shrink when claro hides the style field.
                Apariencia(p, estilo, tema, claro, true, onStyle, onTheme)
            }
        }
        Spacer(Modifier.height(24.dp))
        // For example semana = 2 with manual = false reads "Semana 2 · se actualiza sola."
        MutedNote(
            "Semana $semana · ${if (manual) "fijada a mano" else "se actualiza sola"}.",
            p,
            center = false,
        )
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            WebButton("Elegir la semana", p, onWeek, Modifier.weight(1f))
            // The reset icon appears only while the week is set by hand; onAuto is the way back to
            // the automatic week.
            if (manual) {
                WebIconButton(
                    WebIcon.Reset,
                    "Volver a la semana automática",
                    p,
                    onAuto,
                    enabled = true,
                )
            }
        }
        Spacer(Modifier.height(14.dp))
        WebButton("Ver novedades", p, onNews, icon = WebIcon.Spark)
        Spacer(Modifier.height(10.dp))
        WebButton("Sugerencias y problemas", p, onFeedback, icon = WebIcon.Message)
        Spacer(Modifier.height(8.dp))
        Text(
            "Se abre un formulario de Google (necesitas conexión); allí eliges si es un problema o una sugerencia.",
            color = p.muted,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 19.sp,
        )
        Spacer(Modifier.height(16.dp))
        WebButton("Listo", p, onClose, primary = true, icon = WebIcon.Check)
    }
}

/**
 * Lays out the style and theme selectors with their labels; when enabled is false the labels drop
 * to 42% alpha and the selectors cannot open.
 */
@Composable
private fun Apariencia(
    palette: Palette,
    estilo: String,
    tema: String,
    claro: Boolean,
    enabled: Boolean,
    onStyle: (String) -> Unit,
    onTheme: (String) -> Unit,
) {
    Text("Apariencia", color = palette.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(10.dp))
    BoxWithConstraints {
        // Narrow widths stack the fields: at 250 dp they go one under the other, at 300 dp they
        // sit side by side and split the row through weight.
        val stacked = maxWidth < 270.dp
        val styleField: @Composable () -> Unit = {
            Text(
                "Estilo",
                modifier = Modifier.padding(bottom = 6.dp),
                color = if (enabled) palette.muted else palette.muted.copy(alpha = 0.42f),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
            Selector(STYLE_CHOICES, estilo, palette, onStyle, enabled, "Estilo")
        }
        val themeField: @Composable () -> Unit = {
            Text(
                "Tema",
                modifier = Modifier.padding(bottom = 6.dp),
                color = if (enabled) palette.muted else palette.muted.copy(alpha = 0.42f),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
            Selector(THEME_CHOICES, tema, palette, onTheme, enabled, "Tema")
        }
        // The style only applies to the dark palette, so it is hidden in light mode
        if (stacked) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                if (!claro) {
                    Column { styleField() }
                }
                Column { themeField() }
            }
        } else {
            // In light mode only the theme field remains, so the gap is 0 dp to avoid a stray
            // space before it.
            Row(horizontalArrangement = Arrangement.spacedBy(if (claro) 0.dp else 10.dp)) {
                if (!claro) {
                    Column(Modifier.weight(1f)) { styleField() }
                }
                Column(Modifier.weight(1f)) { themeField() }
            }
        }
    }
    Spacer(Modifier.height(10.dp))
    Text(
        "El estilo elegido se aplica en modo oscuro; la paleta clara es común.",
        color = palette.muted,
        fontSize = 13.sp,
        lineHeight = 18.sp,
    )
}

/**
 * Dropdown over key-to-name pairs: the closed field shows the name whose key equals value, and
 * picking a row reports that row's key through choose.
 */
@Composable
fun Selector(
    choices: List<Pair<String, String>>,
    value: String,
    p: Palette,
    choose: (String) -> Unit,
    enabled: Boolean = true,
    label: String = "",
) {
    var expanded by remember { mutableStateOf(false) }
    // Closes the menu when the selector becomes disabled, so it does not reopen on its own once
    // enabled again.
    LaunchedEffect(enabled) {
        if (!enabled) expanded = false
    }
    // A value that matches no key shows an empty field instead of failing; the first matching pair
    // wins if keys repeat.
    val current = choices.firstOrNull { it.first == value }?.second ?: ""
    Box {
        val shape = RoundedCornerShape(14.dp)
        // The content description joins label and current name, for example label "Estilo"
        // followed by ": " and the shown name; clicks toggle the menu and the border turns to the
        // accent colour while it is open.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .semantics { contentDescription = "$label: $current" }
                .webClick(p, shape, enabled) { expanded = !expanded },
            shape = shape,
            color = p.field,
            border = BorderStroke(1.dp, if (expanded) p.accent else p.stroke),
        ) {
            Row(
                modifier = Modifier
                    .heightIn(min = 52.dp)
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    current,
                    modifier = Modifier.weight(1f),
                    color = p.text,
                    fontSize = 15.sp,
                    lineHeight = 20.sp,
                )
                Spacer(Modifier.width(6.dp))
                WebGlyph(
                    WebIcon.Down,
                    p.muted,
                    Modifier.size(18.dp),
                )
            }
        }
        // Also gated on enabled, so a disabled selector never shows its menu even before the
        // effect above has reset expanded.
        DropdownMenu(
            expanded = enabled && expanded,
            onDismissRequest = { expanded = false },
            shape = RoundedCornerShape(15.dp),
            containerColor = p.dialog,
            tonalElevation = 0.dp,
            border = BorderStroke(1.dp, p.stroke),
        ) {
            // Each choice is a radio-role row; the row whose key equals value gets the selected
            // background, bold text and a check mark.
            choices.forEach { (key, name) ->
                val selected = key == value
                Row(
                    Modifier
                        .padding(horizontal = 5.dp)
                        .widthIn(min = 180.dp, max = 280.dp)
                        .background(
                            if (selected) p.selected else Color.Transparent,
                            RoundedCornerShape(10.dp),
                        )
                        .webClick(
                            p,
                            RoundedCornerShape(10.dp),
                            selected = selected,
                            role = Role.RadioButton,
                        ) {
                            // The choice is reported first, then the menu closes; the shown name
                            // changes only when the caller passes the new value back.
                            choose(key)
                            expanded = false
                        }
                        .heightIn(min = 48.dp)
                        .padding(horizontal = 12.dp, vertical = 9.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        name,
                        modifier = Modifier.weight(1f),
                        color = p.text,
                        fontSize = 15.sp,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                    )
                    Spacer(Modifier.width(12.dp))
                    if (selected) {
                        WebGlyph(WebIcon.Check, p.text, Modifier.size(18.dp))
                    } else {
                        // An empty box of the same size as the check keeps the text column equally
                        // wide in every row.
                        Spacer(Modifier.size(18.dp))
                    }
                }
            }
        }
    }
}

/**
 * Week picker with two modes, by number or by dish; selected, mode and dish survive configuration
 * changes through rememberSaveable, and the choice leaves only through onSave.
 */
@Composable
fun ElegirSemana(
    menu: MenuData,
    semana: Int,
    hoy: LocalDate,
    p: Palette,
    onClose: () -> Unit,
    onSave: (Int) -> Unit,
) {
    var selected by rememberSaveable { mutableIntStateOf(semana) }
    var mode by rememberSaveable { mutableIntStateOf(0) }
    var dish by rememberSaveable { mutableStateOf("") }
    // dayOfWeek runs from 1 for Monday to 7 for Sunday; subtracting one and clamping to 0..4 maps
    // the weekend onto Friday, for example Saturday gives 6 - 1 = 5, clamped to 4.
    val dia = (hoy.dayOfWeek.value - 1).coerceIn(0, 4)
    // Collects today's dish from each of the four weeks, with duplicates removed, for the example
    // hint under the field.
    val plates = (1..4)
        .map { menu.comida(it, dia).plato }
        .distinct()
    // A blank text skips menu.detectar and counts as no matches.
    val matches = if (dish.isBlank()) emptyList() else menu.detectar(dish, dia)
    WebDialog(p, onClose) {
        Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top) {
            DialogHeading("Ajusta la semana", p)
            MutedNote("Elige la semana que corresponde a hoy.", p)
            Spacer(Modifier.height(16.dp))
            // Index 0 is the number page and index 1 the dish page, matching the page checks
            // below.
            Segmentos(
                listOf("Por número", "Por plato"),
                mode,
                p,
                Modifier,
                379,
                true,
                icons = listOf(WebIcon.Hash, WebIcon.Spark),
                onSelect = { mode = it },
            )
            Spacer(Modifier.height(16.dp))
            // Switching mode fades the pages over each other, with a longer fade-in than fade-out.
            AnimatedContent(
                targetState = mode,
                transitionSpec = {
                    fadeIn(movimiento(240)) togetherWith fadeOut(movimiento(160))
                },
                label = "ajustar semana",
            ) { page ->
                if (page == 0) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        (1..4).forEach { number ->
                            key(number) {
                                // The button equal to the current selection is drawn as primary;
                                // tapping one only changes selected, nothing is saved yet.
                                val selectedNumber = selected == number
                                WebButton(
                                    number.toString(),
                                    p,
                                    { selected = number },
                                    Modifier.weight(1f),
                                    primary = selectedNumber,
                                )
                            }
                        }
                    }
                } else {
                    // A dish that only appears in one week picks that week
                    LaunchedEffect(matches) {
                        // The effect runs again whenever matches changes; with several matches the
                        // first in the list is taken, with none selected keeps its earlier value.
                        matches.firstOrNull()?.let { selected = it }
                    }
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        val shape = RoundedCornerShape(14.dp)
                        OutlinedTextField(
                            value = dish,
                            onValueChange = { dish = it },
                            modifier = Modifier
                                .fillMaxWidth()
                                .semantics { contentDescription = "Nombre o parte del plato" },
                            shape = shape,
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedContainerColor = p.field,
                                unfocusedContainerColor = p.field,
                                focusedBorderColor = p.accent,
                                unfocusedBorderColor = p.stroke,
                            ),
                        )
                        Text(
                            when {
                                // Blank text shows examples, a search with no hits says so,
                                // otherwise every matching week is listed, for example "Coincide
                                // con la semana 2, 4."
                                dish.isBlank() -> "Por ejemplo: " + plates.joinToString(" · ")
                                matches.isEmpty() -> "No lo encontramos en ninguna semana."
                                else -> "Coincide con la semana " + matches.joinToString(", ") + "."
                            },
                            color = if (matches.isEmpty()) p.muted else p.text,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 17.sp,
                        )
                    }
                }
            }
            Spacer(Modifier.height(20.dp))
            // In number mode saving is always possible; in dish mode only when the current text
            // matches at least one week, so a failed search cannot be saved.
            WebButton(
                "Guardar",
                p,
                { onSave(selected) },
                primary = true,
                enabled = mode == 0 || matches.isNotEmpty(),
                icon = WebIcon.Check,
            )
            Spacer(Modifier.height(10.dp))
            WebButton("Cancelar", p, onClose)
        }
    }
}

/**
 * Dish search dialog; the query survives configuration changes, and tapping a result hands it to
 * onResult, leaving closing to the caller.
 */
@Composable
fun Buscar(
    menu: MenuData,
    p: Palette,
    onClose: () -> Unit,
    onResult: (Resultado) -> Unit,
) {
    var query by rememberSaveable { mutableStateOf("") }
    WebDialog(p, onClose) {
        DialogHeading("¿Cuándo toca?", p)
        Text("Busca un plato o un postre", color = p.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        val shape = RoundedCornerShape(14.dp)
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier
                .fillMaxWidth()
                .semantics { contentDescription = "Busca un plato o un postre" },
            placeholder = { Text("Plato o postre") },
            singleLine = true,
            shape = shape,
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = p.field,
                unfocusedContainerColor = p.field,
                cursorColor = p.accent,
                focusedBorderColor = p.accent,
                unfocusedBorderColor = p.stroke,
            ),
        )
        Spacer(Modifier.height(12.dp))
        // The search runs again only when the query or the menu changes, not on every
        // recomposition.
        val results = remember(query, menu) { menu.buscar(query) }
        // A blank query shows the hint whatever buscar returned, and a query with no results shows
        // the no-match message.
        if (query.isBlank() || results.isEmpty()) {
            MutedNote(
                if (query.isBlank()) {
                    "Escribe para buscar en las cuatro semanas."
                } else {
                    "Sin coincidencias. Prueba con otro nombre."
                },
                p,
                Modifier.padding(vertical = 12.dp),
            )
        }
        // weight with fill = false lets the list shrink to the space left inside the capped
        // dialog, so the close button stays visible without stretching short lists.
        LazyColumn(
            modifier = Modifier.weight(1f, fill = false),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each result row gets onResult to report the tapped entry.
            items(results.size) { index ->
                ResultadoItem(results, index, p, onResult)
            }
        }
        Spacer(Modifier.height(12.dp))
        WebButton("Cerrar", p, onClose)
    }
}

/**
 * Shows the news entries in a list that can shrink within the dialog, followed by a close button.
 */
@Composable
fun Novedades(
    entries: List<Novedad>,
    p: Palette,
    onClose: () -> Unit,
) = WebDialog(p, onClose) {
    DialogHeading("Novedades", p)
    MutedNote("Versión instalada: ${BuildConfig.VERSION_NAME} · código ${BuildConfig.VERSION_CODE}", p)
    Spacer(Modifier.height(12.dp))
    // Same shrink-to-fit weight as in Buscar, keeping the close button on screen when there are
    // many entries.
    LazyColumn(
        modifier = Modifier.weight(1f, fill = false),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        items(entries) { entry ->
            NovedadItem(entry, p)
        }
    }
    Spacer(Modifier.height(16.dp))
    WebButton("Cerrar", p, onClose)
}

/** Una versión de la lista de novedades: título, versión y fecha, y sus cambios. */
@Composable
fun NovedadItem(novedad: Novedad, p: Palette) = WebSurface(p, Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(novedad.titulo, color = p.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text("Versión ${novedad.version} · ${novedad.fecha}", color = p.muted, fontSize = 13.sp)
        novedad.cambios.forEach { cambio ->
            Text("${cambio.tipo}: ${cambio.texto}", color = p.text, fontSize = 14.sp, lineHeight = 19.sp)
        }
    }
}

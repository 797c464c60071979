/*
 * Shared Compose widgets that take their colors from a Palette `p`: a click modifier, a bordered
 * surface, full-width and icon buttons, a segmented tab selector, a week-day meal row, and a
 * dashed outline modifier. WebButton, WebIconButton, each segment of Segmentos and WeekRow all
 * handle taps through webClick. webClick owns the interaction source and supplies the press
 * scaling and the keyboard focus ring. WebIconButton and Segmentos draw their frame with
 * WebSurface. The caller passes active, selected and index state in as parameters, and taps come
 * back out through callbacks; none of these widgets keeps selection state of its own.
 */
package com.cyvanix.nativeapp

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.max

/**
 * Wrapped in composed so each call site gets its own remembered interaction source. That one
 * source feeds the press scale, the focus ring and the click handling, and indication is null, so
 * scale and border are the only visual feedback. A null `selected` makes the element a plain
 * clickable; any non-null value makes it a selectable that reports its selected state to
 * accessibility, which Segmentos uses together with Role.Tab.
 */
fun Modifier.webClick(
    p: Palette,
    shape: Shape = RoundedCornerShape(14.dp),
    enabled: Boolean = true,
    selected: Boolean? = null,
    role: Role = Role.Button,
    onClick: () -> Unit
): Modifier = composed {
    // Because it is remembered, the source survives recomposition; a new source on each
    // recomposition would lose the pressed state in the middle of a tap.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    val focused by interactionSource.collectIsFocusedAsState()
    // The focus ring appears only in keyboard input mode, so focus gained by touch draws no
    // border.
    val keyboardFocus = LocalInputModeManager.current.inputMode == InputMode.Keyboard
    // Shrinks to 0.96 while pressed and returns to 1. movimiento gets 150 on press-in and 400 on
    // release, so the two directions animate differently.
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.96f else 1f,
        animationSpec = movimiento(if (pressed) 150 else 400),
        label = "pulsación"
    )
    // graphicsLayer comes first, so the border, the clip and everything after it scale together.
    // Scaling does not change the layout size, so neighbouring elements stay in place during a
    // press.
    graphicsLayer { scaleX = scale; scaleY = scale }
        .then(if (focused && keyboardFocus) Modifier.border(2.dp, p.accent, shape) else Modifier)
        .clip(shape)
        .then(
            if (selected == null) Modifier.clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = role,
                onClick = onClick
            ) else Modifier.selectable(
                selected = selected,
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = role,
                onClick = onClick
            )
        )
}

@Composable
fun WebSurface(p: Palette, modifier: Modifier = Modifier, strong: Boolean = false, shape: Shape = RoundedCornerShape(22.dp), content: @Composable () -> Unit) {
    // tonalElevation 0 keeps the fill exactly p.strong or p.surface. The 3 dp shadow and the 1 dp
    // p.stroke border are the same for every caller.
    Surface(
        modifier = modifier,
        shape = shape,
        color = if (strong) p.strong else p.surface,
        tonalElevation = 0.dp,
        shadowElevation = 3.dp,
        border = BorderStroke(1.dp, p.stroke),
        content = content
    )
}

@Composable
fun WebButton(label: String, p: Palette, onClick: () -> Unit, modifier: Modifier = Modifier, active: Boolean = false, enabled: Boolean = true, icon: WebIcon? = null, primary: Boolean = false) {
    // The same shape goes to webClick and to Surface, so the focus ring and the clip match the
    // drawn outline.
    val shape = RoundedCornerShape(18.dp)
    Surface(
        modifier = modifier.fillMaxWidth().webClick(p, shape, enabled = enabled, onClick = onClick),
        shape = shape,
        color = (if (active || primary) p.primary else p.surface).copy(alpha = if (enabled) 1f else 0.45f),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = if (active || primary) null else BorderStroke(1.dp, p.stroke)
    ) {
        // heightIn with a minimum of 56 dp lets a label wrapped onto its second line make the
        // button taller. A primary button draws WebButtonRow instead.
        if (primary) WebButtonRow(primary, p, enabled, icon, label)() else Row(
            modifier = Modifier.heightIn(min = 56.dp).padding(horizontal = 18.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            if (icon != null) {
                // An active button fills with p.primary, so its icon and label switch to
                // p.background to contrast with it. The border is also dropped in that state.
                WebGlyph(icon, if (active) p.background else p.primary, Modifier.size(22.dp))
                Spacer(Modifier.width(7.dp))
            }
            Text(
                text = label,
                color = if (active) p.background else p.text,
                fontSize = 16.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                lineHeight = 19.sp
            )
        }
    }
}

@Composable
fun WebIconButton(icon: WebIcon, label: String, p: Palette, onClick: () -> Unit, modifier: Modifier = Modifier, rounded: Boolean = false, enabled: Boolean = true) {
    // The rounded flag picks a 15 dp rounded square; otherwise the 48 dp button is a circle.
    val shape = if (rounded) RoundedCornerShape(15.dp) else CircleShape
    WebSurface(
        p = p,
        modifier = modifier.size(48.dp).semantics { contentDescription = label }.webClick(p, shape, enabled, onClick = onClick),
        shape = shape
    ) {
        Box(contentAlignment = Alignment.Center) {
            WebGlyph(icon, p.text, Modifier.size(22.dp))
        }
    }
}

@Composable
fun Segmentos(labels: List<String>, index: Int, p: Palette, modifier: Modifier = Modifier, duration: Int = 313, compact: Boolean = false, actual: Int? = null, icons: List<WebIcon> = emptyList(), onSelect: (Int) -> Unit) {
    val height = if (compact) 48.dp else 54.dp
    val shape = RoundedCornerShape(if (compact) 14.dp else 18.dp)
    // duration is the capsule's animation time in ms, compact picks the tab look, and actual
    // outlines the current segment.
    WebSurface(p = p, modifier = modifier.fillMaxWidth(), shape = shape) {
        SegmentosContent(labels, index, duration, compact, p, height, actual, onSelect, icons)
    }
}

/**
 * When p.original is set, the indicator is a gradient between two fixed colors. Otherwise it is a
 * gradient from p.indicator to itself, which paints a flat color but still returns a Brush, as
 * Modifier.background expects.
 */
fun indicatorBrush(p: Palette): Brush = if (p.original) Brush.linearGradient(listOf(Color(0xFF3B82F6), Color(0xFF2563EB))) else Brush.linearGradient(listOf(p.indicator, p.indicator))

@Composable
fun WeekRow(day: String, comida: Comida, p: Palette, onClick: () -> Unit, modifier: Modifier = Modifier, selected: Boolean = false, subtitle: String? = null, actual: Boolean = false) {
    val shape = RoundedCornerShape(16.dp)
    // A selected row uses p.selected as its fill and p.activeBorder as its border, instead of
    // p.surface and p.stroke.
    // actual marks today's row with the dashed outline when it is not the selected one.
    Surface(
        modifier = modifier.fillMaxWidth().then(if (actual && !selected) Modifier.actualOutline(p.accent, 16.dp) else Modifier).webClick(p, shape, onClick = onClick),
        shape = shape,
        color = if (selected) p.selected else p.surface,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = BorderStroke(1.dp, if (selected) p.activeBorder else p.stroke)
    ) {
        Row(
            modifier = Modifier.heightIn(min = 70.dp).padding(horizontal = 14.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column all remaining width, which pushes the chevron to
            // the end of the row.
            Column(Modifier.weight(1f)) {
                // When a subtitle is given, it replaces the day as the heading line.
                Text(subtitle ?: day, color = p.text, fontSize = 15.sp, fontWeight = FontWeight.Bold, lineHeight = 18.sp)
                Text(comida.plato, color = p.muted, fontSize = 14.sp, fontWeight = FontWeight.Medium, lineHeight = 18.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    WebGlyph(WebIcon.Dessert, p.muted, Modifier.size(13.dp))
                    Spacer(Modifier.width(5.dp))
                    Text(comida.postre, color = p.muted, fontSize = 12.sp, lineHeight = 16.sp)
                }
            }
            Spacer(Modifier.width(8.dp))
            WebGlyph(WebIcon.Chevron, p.muted, Modifier.size(20.dp))
        }
    }
}

// Contorno punteado redondeado, dibujado dentro de los límites del elemento.
fun Modifier.actualOutline(color: Color, radius: Dp = 13.dp): Modifier = drawBehind {
    // The stroke is centered on its path, so the rectangle is inset by half the stroke and shrunk
    // by the full stroke to keep the outer edge inside the bounds. For example, at a density of 2
    // the stroke is 3 px and the inset 1.5 px, so a 100×40 px element gets a 97×37 px rectangle
    // whose outer edge touches 0 and 100. The dashes are 4 dp on and 3 dp off, drawn behind the
    // content.
    val strokeWidth = 1.5.dp.toPx()
    val inset = strokeWidth / 2f
    drawRoundRect(
        color = color,
        topLeft = Offset(inset, inset),
        size = Size(size.width - strokeWidth, size.height - strokeWidth),
        cornerRadius = CornerRadius(radius.toPx()),
        style = Stroke(
            width = strokeWidth,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 3.dp.toPx()))
        )
    )
}

/**
 * Draws a centered button row: an optional glyph, then a bold label. Colors come from the palette
 * according to whether the button is primary, and are dimmed when it is disabled.
 */
private class WebButtonRow(
    private val primary: Boolean,
    private val palette: Palette,
    private val enabled: Boolean,
    private val icon: WebIcon?,
    private val label: String,
) {
    @Composable
    operator fun invoke() {
        // The 48dp minimum height holds even for short labels, and 12dp of padding is added on
        // every side.
        Row(
            modifier = Modifier
                .heightIn(min = 48.dp)
                .padding(horizontal = 12.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Primary buttons take onPrimary, all others the plain text color.
            val content = if (primary) palette.onPrimary else palette.text
            // When disabled, the hue stays the same but alpha drops to half. Glyph and label share
            // this tint, so they always match.
            val tint = content.copy(alpha = if (enabled) 1f else .5f)
            // With no icon, neither the glyph nor its 10dp gap is emitted, so the label sits
            // centered alone.
            icon?.let {
                WebGlyph(it, tint, Modifier.size(20.dp))
                Spacer(Modifier.width(10.dp))
            }
            Text(
                text = label,
                color = tint,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 21.sp,
            )
        }
    }
}

/*
 * Turns a WebIcon's path string into a 24x24 stroked vector and shows it as a tinted decorative
 * icon.
 */
package com.cyvanix.nativeapp

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

@Composable
fun WebGlyph(icon: WebIcon, color: Color, modifier: Modifier = Modifier) {
    // The parsed vector is cached per icon, so a recomposition with the same icon reuses it, while
    // a different icon rebuilds it.
    val vector = remember(icon) {
        ImageVector.Builder(
            name = icon.name,
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).addPath(
            pathData = PathParser().parsePathString(icon.path).toNodes(),
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 2f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        ).build()
    }
    // A null contentDescription marks the glyph as decorative for accessibility services.
    Icon(vector, contentDescription = null, modifier = modifier, tint = color)
}

/** Glifos de la app como trazos SVG en una cuadrícula de 24x24. */
enum class WebIcon(val path: String) {
    Left("M19 12H5M11 18l-6-6 6-6"),
    Bowl("M4 11h16a8 8 0 0 1-16 0zM9 4v4M15 4v4"),
    Calendar("M4 6h16v14H4zM4 10h16M8 3v4M16 3v4"),
    Search("M11 18a7 7 0 1 0 0-14 7 7 0 0 0 0 14zM20 20l-4-4"),
    Close("M6 6l12 12M18 6L6 18"),
    Reset("M4 12a8 8 0 1 0 2.3-5.6M4 4v5h5"),
    Spark("M12 3v5M12 16v5M3 12h5M16 12h5M6 6l3 3M15 15l3 3M6 18l3-3M15 9l3-3"),
    Message("M4 5h16v11H9l-5 4z"),
    Check("M5 12l5 5 9-10"),
    Down("M6 9l6 6 6-6"),
    Hash("M5 9h14M5 15h14M10 4L8 20M16 4l-2 16"),
    Dessert("M7 11h10l-2 9H9zM7 11a5 5 0 0 1 10 0M12 6V3"),
    Chevron("M9 6l6 6-6 6"),
}

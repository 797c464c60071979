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

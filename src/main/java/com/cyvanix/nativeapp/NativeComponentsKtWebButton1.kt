/*
 * Draws a centered button row: an optional glyph, then a bold label. Colors come from the palette
 * according to whether the button is primary, and are dimmed when it is disabled.
 */
package com.cyvanix.nativeapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class WebButton1(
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

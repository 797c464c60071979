/*
 * Shows a style picker made of a bold "Estilo" heading, a 6 dp gap, and a Selector offering three
 * style choices. The current value, enable flag and change callback are passed straight through.
 */
package com.cyvanix.nativeapp

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val STYLE_CHOICES = listOf("grafito" to "Grafito y plata", "azul" to "Azul neutro", "original" to "Original")

@Composable
private fun AparienciaStyleField(
    palette: Palette,
    estilo: String,
    onStyle: (String) -> Unit,
    enabled: Boolean,
) {
    Text("Estilo", color = palette.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    Spacer(Modifier.height(6.dp))
    // Each pair couples a short lowercase code with a readable Spanish label. The heading text
    // "Estilo" is passed again as Selector's last argument.
    Selector(
        STYLE_CHOICES,
        estilo,
        palette,
        onStyle,
        enabled,
        "Estilo",
    )
}

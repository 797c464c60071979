/*
 * Shows a theme picker made of a bold "Tema" heading, a 6 dp gap, and a Selector offering dark,
 * light and device-following options. The current value, enable flag and change callback are
 * passed straight through.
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

val THEME_CHOICES = listOf("oscuro" to "Oscuro", "claro" to "Claro", "sistema" to "Según el dispositivo")

@Composable
private fun AparienciaThemeField(
    palette: Palette,
    tema: String,
    onTheme: (String) -> Unit,
    enabled: Boolean,
) {
    Text("Tema", color = palette.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    Spacer(Modifier.height(6.dp))
    // Each pair couples a short lowercase code with its Spanish label. The "sistema" option is
    // shown as following the device. The heading "Tema" is repeated as the last argument.
    Selector(
        THEME_CHOICES,
        tema,
        palette,
        onTheme,
        enabled,
        "Tema",
    )
}

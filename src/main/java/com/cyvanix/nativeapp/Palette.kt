/*
 * Holds the colors of one theme plus two flags, and derives the tab surface color from whichever
 * flag is set.
 */
package com.cyvanix.nativeapp

import androidx.compose.ui.graphics.Color

data class Palette(
    val background: Color,
    val surface: Color,
    val strong: Color,
    val stroke: Color,
    val text: Color,
    val muted: Color,
    val accent: Color,
    val selected: Color,
    val primary: Color,
    val onPrimary: Color,
    val dialog: Color,
    val field: Color,
    val activeBorder: Color,
    val light: Color,
    val indicator: Color,
    val shine: Color,
    val original: Boolean = false,
    val isLight: Boolean = false,
) {
    /**
     * The light flag wins when both flags are true; with neither set, the tab surface reuses the
     * selected color.
     */
    val tabSurface: Color
        get() = when {
            isLight -> indicator
            original -> c("343F76")
            else -> selected
        }
}

/** Color opaco a partir de un hex "RRGGBB". */
fun c(hex: String): Color = Color(0xFF000000 or hex.toLong(16))

/** La paleta clara es común; en modo oscuro, [estilo] elige entre grafito, azul y original. */
fun palette(estilo: String, claro: Boolean): Palette = when {
    claro -> Palette(
        c("F4F6FA"), c("FFFFFF"), c("E8ECF3"), c("D5DBE5"), c("141A26"), c("5A6475"), c("2563EB"),
        c("E3EAF8"), c("1D4ED8"), c("FFFFFF"), c("FFFFFF"), c("F7F9FC"), c("2563EB"), c("DCE6FA"),
        c("2563EB"), c("FFFFFF"), isLight = true,
    )
    estilo == "azul" -> Palette(
        c("0E1524"), c("16203A"), c("1D2A4B"), c("2C3B60"), c("EEF2FA"), c("A3AEC4"), c("60A5FA"),
        c("22325A"), c("3B82F6"), c("FFFFFF"), c("16203A"), c("1B2642"), c("60A5FA"), c("1A2A52"),
        c("2F4A85"), c("2A3A62"),
    )
    estilo == "original" -> Palette(
        c("0F1430"), c("1A2048"), c("222A5A"), c("303A72"), c("F3F5FF"), c("A9B0D6"), c("3B82F6"),
        c("2A3368"), c("2563EB"), c("FFFFFF"), c("1A2048"), c("1E2654"), c("3B82F6"), c("1C2560"),
        c("3B82F6"), c("343F76"), original = true,
    )
    else -> Palette(
        c("121315"), c("1C1E21"), c("26292D"), c("34383E"), c("F1F2F4"), c("A7ACB4"), c("C9CED6"),
        c("2C3036"), c("D7DBE1"), c("121315"), c("1C1E21"), c("222529"), c("C9CED6"), c("24272B"),
        c("3A3F46"), c("2E3237"),
    )
}

private val outfit = androidx.compose.ui.text.font.FontFamily(
    androidx.compose.ui.text.font.Font(R.font.outfit_400, androidx.compose.ui.text.font.FontWeight.Normal),
    androidx.compose.ui.text.font.Font(R.font.outfit_500, androidx.compose.ui.text.font.FontWeight.Medium),
    androidx.compose.ui.text.font.Font(R.font.outfit_600, androidx.compose.ui.text.font.FontWeight.SemiBold),
    androidx.compose.ui.text.font.Font(R.font.outfit_700, androidx.compose.ui.text.font.FontWeight.Bold),
    androidx.compose.ui.text.font.Font(R.font.outfit_800, androidx.compose.ui.text.font.FontWeight.ExtraBold),
)

/** Tipografía de la app: Outfit en todos los estilos; el estilo original usa la letra del sistema. */
fun tipografia(original: Boolean): androidx.compose.material3.Typography {
    val base = androidx.compose.material3.Typography()
    if (original) return base
    return base.copy(
        displayLarge = base.displayLarge.copy(fontFamily = outfit),
        displayMedium = base.displayMedium.copy(fontFamily = outfit),
        displaySmall = base.displaySmall.copy(fontFamily = outfit),
        headlineLarge = base.headlineLarge.copy(fontFamily = outfit),
        headlineMedium = base.headlineMedium.copy(fontFamily = outfit),
        headlineSmall = base.headlineSmall.copy(fontFamily = outfit),
        titleLarge = base.titleLarge.copy(fontFamily = outfit),
        titleMedium = base.titleMedium.copy(fontFamily = outfit),
        titleSmall = base.titleSmall.copy(fontFamily = outfit),
        bodyLarge = base.bodyLarge.copy(fontFamily = outfit),
        bodyMedium = base.bodyMedium.copy(fontFamily = outfit),
        bodySmall = base.bodySmall.copy(fontFamily = outfit),
        labelLarge = base.labelLarge.copy(fontFamily = outfit),
        labelMedium = base.labelMedium.copy(fontFamily = outfit),
        labelSmall = base.labelSmall.copy(fontFamily = outfit),
    )
}

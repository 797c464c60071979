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

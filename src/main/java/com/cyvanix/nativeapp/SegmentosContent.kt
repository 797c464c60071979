/*
 * Renders a segmented selector: one animated capsule is drawn behind a row of equal-width segments
 * and slides to the selected index, while each segment shows an optional icon and its label and
 * reports taps through onSelect. The capsule's width and offset come from the same per-segment
 * width that the row's equal weights produce, so the two line up. The caller holds the selection
 * and must pass the new index back in before the capsule moves.
 */
package com.cyvanix.nativeapp

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Segmented selector: a capsule slides under the selected segment, and each
 * segment shows an optional icon followed by its label.
 */
@Composable
internal fun SegmentosContent(labels: List<String>, selected: Int, duration: Int, tabs: Boolean, p: Palette, height: Dp, actual: Int?, onSelect: (Int) -> Unit, icons: List<WebIcon>) {
    BoxWithConstraints(Modifier.fillMaxWidth().padding(4.dp).selectableGroup()) {
        // Each segment gets an equal share of the available width; 300.dp with 3 labels gives
        // 100.dp per segment.
        val segmentWidth = maxWidth / labels.size
        // The target offset is the segment width times the index, so selecting index 2 of those
        // 100.dp segments moves the capsule to 200.dp, animated with the spec from
        // movimiento(duration).
        val capsuleOffset by animateDpAsState(segmentWidth * selected, movimiento(duration), label = "cápsula viajera")
        val shape = RoundedCornerShape(if (tabs) 10.dp else 13.dp)
        // Tabs mode builds a two-stop gradient of the same colour, which fills flat while still
        // giving both branches the Brush type that background needs.
        val brush = if (tabs) {
            Brush.linearGradient(listOf(p.tabSurface, p.tabSurface))
        } else {
            indicatorBrush(p)
        }
        // Sliding capsule behind the selected segment
        Box(
            Modifier.matchParentSize()
                .wrapContentSize(Alignment.TopStart)
                .offset { IntOffset(capsuleOffset.roundToPx(), 0) }
                .width(segmentWidth)
                .fillMaxHeight()
                .background(brush, shape)
                .then(if (tabs) Modifier.border(1.dp, p.activeBorder, shape) else Modifier)
        )
        // Declared after the capsule so it draws on top; weight(1f) on each child matches the
        // capsule's segmentWidth steps.
        Row(Modifier.fillMaxWidth()) {
            labels.forEachIndexed { index, label ->
                val color = if (index == selected) {
                    // The selected label is white over the indicator, except in tabs mode on a
                    // dark palette, where it uses p.text.
                    if (tabs && !p.isLight) p.text else Color.White
                } else {
                    p.muted
                }
                // The accent outline marks the actual index only when it differs from the
                // selection; with actual = 1 and selected = 0, segment 1 is outlined, and a null
                // actual outlines nothing.
                Row(
                    Modifier.weight(1f)
                        .heightIn(min = height)
                        .then(
                            if (actual == null || actual != index || selected == index) Modifier
                            else Modifier.actualOutline(p.accent)
                        )
                        .webClick(p, shape, selected = index == selected, role = Role.Tab, onClick = { onSelect(index) })
                        .padding(horizontal = 4.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // getOrNull lets icons be shorter than labels; a segment without an icon omits
                    // both the glyph and its spacer.
                    val icon = icons.getOrNull(index)
                    if (icon != null) {
                        WebGlyph(icon, color, Modifier.size(16.dp))
                        Spacer(Modifier.width(6.dp))
                    }
                    // Tabs use smaller, bold text, and the plain selector uses larger, extra-bold
                    // text.
                    Text(
                        label,
                        color = color,
                        fontSize = if (tabs) 14.5.sp else 20.sp,
                        fontWeight = if (tabs) FontWeight.Bold else FontWeight.ExtraBold,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}

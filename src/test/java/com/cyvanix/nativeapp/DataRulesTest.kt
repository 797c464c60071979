/*
 * Checks the data rules without any screen: validation of the menu, accent- and case-insensitive
 * lookups, week-of-cycle arithmetic, the fallback from a saved copy to the bundled one, and the
 * per-document sync. The shipped menu.json asset is the baseline. Each case builds a mutated copy
 * of it, so no case depends on another.
 */
package com.cyvanix.nativeapp

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    /**
     * Read from the app's bundled asset, so the rules are checked against the menu that ships. The
     * first assertion requires that this menu parses.
     */
    private val menuTexto = RuntimeEnvironment.getApplication().assets.open("menu.json").bufferedReader().readText()
    private val novedadesTexto = """[{"version":"2.0.0","versionCode":4,"fecha":"2026-09-01","titulo":"T","cambios":[]}]"""

    /**
     * Parses a fresh JSONObject on each call, so one mutation never carries into the next. Returns
     * true only when MenuData.parse throws.
     */
    private fun rechaza(cambio: (JSONObject) -> Unit): Boolean {
        val json = JSONObject(menuTexto).also(cambio)
        return runCatching { MenuData.parse(json.toString()) }.isFailure
    }

    @Test
    fun parseRejectsBadMenus() {
        assertFalse(rechaza { })
        // A schema of 2, a missing week 4, an extra week 5, a day missing from a week and a blank
        // dessert must each be rejected.
        assertTrue(rechaza { it.put("schema", 2) })
        assertTrue(rechaza { it.getJSONObject("semanas").remove("4") })
        assertTrue(rechaza { it.getJSONObject("semanas").put("5", it.getJSONObject("semanas").getJSONObject("1")) })
        assertTrue(rechaza { it.getJSONObject("semanas").getJSONObject("2").remove("vie") })
        assertTrue(rechaza { it.getJSONObject("semanas").getJSONObject("1").getJSONObject("lun").put("postre", "   ") })
        // An accompaniment of 121 characters and a dish of 181 are rejected. A dish of 180 with a
        // space at each end passes, so lengths are counted after trimming.
        assertTrue(rechaza { it.put("acompanamiento", "x".repeat(121)) })
        assertTrue(rechaza { it.getJSONObject("semanas").getJSONObject("3").getJSONObject("mar").put("plato", "x".repeat(181)) })
        assertFalse(rechaza { it.getJSONObject("semanas").getJSONObject("3").getJSONObject("mar").put("plato", " " + "x".repeat(180) + " ") })
    }

    @Test
    fun detectarAndBuscarIgnoreAccentsAndCase() {
        val menu = MenuData.parse(menuTexto)
        // detectar trims and ignores case, but needs the whole dish name: the partial "Cocido"
        // finds no week.
        assertEquals(listOf(4), menu.detectar("  COCIDO completo ", 0))
        assertEquals(emptyList<Int>(), menu.detectar("Cocido", 0))
        // buscar matches part of a name, ignores case and accents ("platano" finds "Plátano"), and
        // records which field matched. A blank query yields nothing.
        val platos = menu.buscar("LENTEJAS")
        assertEquals(listOf(1 to "lun", 4 to "jue"), platos.map { it.semana to it.dia })
        assertTrue(platos.all { it.coincide == "plato" })
        val postres = menu.buscar("platano")
        assertEquals(4, postres.size)
        assertTrue(postres.all { it.coincide == "postre" && it.comida.postre == "Plátano" })
        assertTrue(menu.buscar("   ").isEmpty())
    }

    @Test
    fun semanaDelCicloCountsWholeWeeksBothWays() {
        // The base is the Wednesday of week 2. The Monday two days earlier is still week 2. Nine
        // days later is week 3. Counting three weeks on from that Monday wraps past 4 to week 1.
        // The Sunday before falls in the previous week, week 1. Three weeks back, 2 − 3 wraps to
        // week 3.
        val ciclo = Ciclo(2, LocalDate.parse("2026-09-09"))
        assertEquals(2, semanaDelCiclo(LocalDate.parse("2026-09-07"), ciclo))
        assertEquals(3, semanaDelCiclo(LocalDate.parse("2026-09-18"), ciclo))
        assertEquals(1, semanaDelCiclo(LocalDate.parse("2026-09-28"), ciclo))
        assertEquals(1, semanaDelCiclo(LocalDate.parse("2026-09-06"), ciclo))
        assertEquals(3, semanaDelCiclo(LocalDate.parse("2026-08-17"), ciclo))
    }

    @Test
    fun fallbacksAndMergedNews() {
        // A valid first source is used and the failing fallback is never reached.
        assertEquals(3, ultimoValido({ "{\"semanaBase\":3,\"fechaBase\":\"2026-01-05\"}" }, { error("no") }, ::parseCiclo).semanaBase)
        // Unparseable text and a thrown IOException both fall through to the second source.
        assertEquals(1, ultimoValido({ "{roto" }, { "{\"semanaBase\":1,\"fechaBase\":\"2026-01-05\"}" }, ::parseCiclo).semanaBase)
        assertEquals(1, ultimoValido({ throw java.io.IOException() }, { "{\"semanaBase\":1,\"fechaBase\":\"2026-01-05\"}" }, ::parseCiclo).semanaBase)
        val guardadas = """[{"version":"2.1.0","versionCode":6,"fecha":"2026-12-01","titulo":"N","cambios":[]},
            {"version":"1.9.9","versionCode":4,"fecha":"2026-09-01","titulo":"V","cambios":[]}]"""
        // The saved and bundled histories are merged newest first. Both hold versionCode 4, and
        // the bundled "2.0.0" is the one kept. An invalid saved text leaves only the bundled
        // history.
        val historial = historialNovedades({ guardadas }, { novedadesTexto })
        assertEquals(listOf("2.1.0", "2.0.0"), historial.map { it.version })
        assertEquals(listOf("2.0.0"), historialNovedades({ "no" }, { novedadesTexto }).map { it.version })
    }

    @Test
    fun actualizarDocumentosChecksEachDocument() {
        val guardado = mutableMapOf(NOVEDADES_ANDROID to novedadesTexto)
        val remoto = mutableMapOf(
            "menu.json" to menuTexto,
            "semana.json" to "{\"semanaBase\":1,\"fechaBase\":\"2026-01-05\"}",
            NOVEDADES_ANDROID to novedadesTexto,
        )
        // Map-backed fakes: a document absent from the remote map fails like a network error, and
        // saves go into guardado.
        fun sync() = actualizarDocumentos({ remoto[it] ?: throw java.io.IOException() }, { guardado[it] }, { a, t -> guardado[a] = t })
        // The first run stores all three documents. A second run with identical remote texts
        // reports no change.
        assertEquals(SyncResult(changed = true, failed = false), sync())
        assertEquals(SyncResult(changed = false, failed = false), sync())
        // An oversized menu, a missing semana.json and altered news must store nothing new, yet
        // the run is flagged as failed.
        remoto["menu.json"] = menuTexto + " ".repeat(256_001)
        remoto.remove("semana.json")
        remoto[NOVEDADES_ANDROID] = novedadesTexto.replace("2.0.0", "2.0.1")
        assertEquals(SyncResult(changed = false, failed = true), sync())
        // A valid changed menu is saved while the empty news list is refused and the stored news
        // stays. Change and failure are both reported.
        remoto["menu.json"] = menuTexto.replace("Cocido completo", "Fabada")
        remoto[NOVEDADES_ANDROID] = "[]"
        assertEquals(SyncResult(changed = true, failed = true), sync())
        assertTrue(guardado.getValue("menu.json").contains("Fabada"))
        assertEquals(novedadesTexto, guardado[NOVEDADES_ANDROID])
    }
}

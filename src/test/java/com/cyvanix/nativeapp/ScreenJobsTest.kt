/*
 * Exercises the screen through Pantalla on a fixed date, so the computed week is known in advance.
 * Each test opens its own MainActivity over the bundled menu. It covers today's meal, the week
 * view, swipes, the week sheet, search, persisted appearance, a manual week, news, the feedback
 * form, deep links and the back button. Settings and saved files from one test are not seen by the
 * next, because each runs in a fresh Robolectric application.
 */
package com.cyvanix.nativeapp

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.LocalDate

/** The screen's jobs through MainActivity, on the bundled menu whose week 1 starts on 2026-09-07. */
@RunWith(RobolectricTestRunner::class)
class ScreenJobsTest {
    /**
     * A Wednesday in week 2, nine days after week 1 begins.
     */
    private val miercoles = LocalDate.parse("2026-09-16")

    /**
     * Must run before every test: the WorkManager and AppInitializer singletons outlive each
     * test's application, and a stale instance would belong to the previous one.
     */
    @Before
    fun iniciar() = Pantalla.preparar()

    /**
     * The message lists every visible text, so a failure shows what was actually on screen.
     */
    private fun Pantalla.muestra(vararg textos: String) = textos.forEach { assertTrue("$it en ${textos()}", hay(it)) }

    /**
     * The week view is recognised by all the day names in MenuData.nombres being visible at once.
     */
    private fun Pantalla.vistaSemana() = textos().containsAll(MenuData.nombres)

    @Test
    fun launchShowsTodaysMealOrTheRestDay() {
        val dia = Pantalla.abrir(miercoles)
        dia.muestra("Miércoles · Semana 2", "Estofado de ternera", "Naranja")
        dia.cerrar()
        // On the Saturday no dish is shown. The button jumps to the following Monday, which falls
        // in week 3.
        val sabado = Pantalla.abrir(LocalDate.parse("2026-09-19"))
        sabado.muestra("Hoy no hay clases")
        assertFalse(sabado.hay("Paella de verduras"))
        sabado.tocar("Ver el menú del lunes")
        sabado.muestra("Lunes · Semana 3", "Judías blancas estofadas")
    }

    @Test
    fun weekViewListsTheWeekAndOpensADay() {
        val p = Pantalla.abrir(miercoles)
        p.tocar("Semana")
        assertTrue(p.vistaSemana())
        p.muestra("Crema de calabaza y tortilla", "Arroz a la cubana", "Estofado de ternera", "Sopa de fideos y pescado", "Paella de verduras")
        // Halfway through a change of week, the outgoing page still shows week 2 beside week 3.
        p.tocar("3", 64)
        p.muestra("Estofado de ternera", "Pollo en salsa con patatas")
        p.esperar()
        // Back in week 2, tapping a day name leaves the week view for that single day.
        p.tocar("2")
        p.tocar("Jueves")
        assertFalse(p.vistaSemana())
        p.muestra("Jueves · Semana 2", "Sopa de fideos y pescado")
    }

    @Test
    fun swipesMoveDaysAndWeeksWithinTheCycle() {
        val p = Pantalla.abrir(miercoles)
        // Three forward swipes from Wednesday stop at Friday, and five back stop at Monday, so
        // days never leave the week. In the week view, week 2 moves forward only to 4 and back
        // only to 1, without wrapping.
        repeat(3) { p.deslizar(-200f) }
        p.muestra("Viernes · Semana 2")
        repeat(5) { p.deslizar(200f) }
        p.muestra("Lunes · Semana 2")
        p.tocar("Semana")
        repeat(3) { p.deslizar(-200f) }
        p.muestra("Semana 4", "Cocido completo")
        repeat(4) { p.deslizar(200f) }
        p.muestra("Semana 1", "Lentejas con verduras")
    }

    @Test
    fun weekSheetOpensAnyDayAndReturnsToToday() {
        val p = Pantalla.abrir(miercoles)
        // The "Semana 2" label opens the week sheet. Choosing a week and then a day closes it on
        // that day.
        p.tocar("Semana 2")
        p.muestra("Elige una semana para previsualizarla.")
        p.tocar("4")
        p.tocar("Martes")
        assertFalse(p.hay("Elige una semana para previsualizarla."))
        p.muestra("Martes · Semana 4", "Espaguetis boloñesa")
        p.tocar("Semana 4")
        // "Volver a hoy" closes the sheet and returns to the date's own day and week.
        p.tocar("Volver a hoy")
        assertFalse(p.hay("Elige una semana para previsualizarla."))
        p.muestra("Miércoles · Semana 2", "Estofado de ternera")
    }

    @Test
    fun searchOpensTheWeekAndDayOfADishOrDessert() {
        val p = Pantalla.abrir(miercoles)
        p.tocar("Buscar plato o postre")
        // A blank query must list no "Semana N · day" result, in line with buscar ignoring blanks.
        p.escribir("Busca un plato o un postre", " ")
        assertFalse(p.textos().any { it.startsWith("Semana ") && " · " in it })
        p.escribir("Busca un plato o un postre", "FLAN")
        p.tocar("Semana 1 · Jueves")
        p.muestra("Jueves · Semana 1", "Merluza con puré")
        p.tocar("Buscar plato o postre")
        p.escribir("Busca un plato o un postre", "cocido")
        p.tocar("Semana 4 · Lunes")
        p.muestra("Lunes · Semana 4", "Cocido completo")
    }

    @Test
    fun styleAndThemeSurviveANewActivity() {
        // Theme and style go to SharedPreferences, so a new activity after cerrar reads them back.
        val p = Pantalla.abrir(miercoles)
        p.tocar("Configuración")
        assertFalse(p.hay("Estilo: Grafito y plata"))
        p.tocar("Tema: Según el dispositivo")
        p.tocar("Oscuro")
        p.tocar("Estilo: Grafito y plata")
        p.tocar("Azul neutro")
        p.tocar("Listo")
        p.cerrar()
        val otra = Pantalla.abrir(miercoles)
        otra.tocar("Configuración")
        otra.muestra("Estilo: Azul neutro", "Tema: Oscuro")
    }

    @Test
    fun manualWeekByNumberOrDishSurvivesARestartUntilAutomatic() {
        // The manual week is stored with the date it was chosen. Reopening on that same date shows
        // week 4.
        val p = Pantalla.abrir(miercoles)
        p.tocar("Configuración")
        p.tocar("Elegir la semana")
        p.tocar("4")
        p.tocar("Guardar")
        p.muestra("Semana 4 · fijada a mano.")
        p.tocar("Listo")
        p.cerrar()
        val otra = Pantalla.abrir(miercoles)
        otra.muestra("Miércoles · Semana 4", "Bacalao con tomate")
        otra.tocar("Configuración")
        otra.tocar("Elegir la semana")
        otra.tocar("Por plato")
        // Leading spaces and capitals do not stop the whole-name match that resolves to week 3.
        otra.escribir("Nombre o parte del plato", "  POLLO en salsa con patatas")
        otra.muestra("Coincide con la semana 3.")
        otra.tocar("Guardar")
        otra.tocar("Listo")
        otra.muestra("Miércoles · Semana 3", "Pollo en salsa con patatas")
        otra.tocar("Configuración")
        // Going back to automatic drops the stored week, and the date's own week 2 returns.
        otra.tocar("Volver a la semana automática")
        otra.muestra("Semana 2 · se actualiza sola.")
        otra.tocar("Listo")
        otra.muestra("Miércoles · Semana 2")
    }

    @Test
    fun newsListsTheMergedHistoryNewestFirst() {
        // The stub news file is placed where MenuRepository reads saved documents, so it merges
        // with the bundled history before launch.
        val carpeta = File(org.robolectric.RuntimeEnvironment.getApplication().filesDir, "documentos").apply { mkdirs() }
        File("stubs/menu", NOVEDADES_ANDROID).copyTo(File(carpeta, NOVEDADES_ANDROID))
        val p = Pantalla.abrir(miercoles)
        p.tocar("Configuración")
        p.tocar("Ver novedades")
        val versiones = p.textos().filter { it.startsWith("Versión 2") }
        assertEquals(listOf("Versión 2.0.1 · 2026-12-01", "Versión 2.0.0 · 2026-09-01"), versiones)
    }

    @Test
    fun feedbackButtonOpensTheForm() {
        val p = Pantalla.abrir(miercoles)
        p.tocar("Configuración")
        p.tocar("Sugerencias y problemas")
        // Robolectric records the started activity instead of opening it, so its action and data
        // can be checked.
        val intent = shadowOf(p.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("docs.google.com", intent.data!!.host)
    }

    @Test
    fun weekLinksOpenTheWeekView() {
        // A path or a query asking for the week opens the week view; the "hoy" path does not.
        for ((enlace, semana) in listOf("almuerzo://menu/semana" to true, "almuerzo://menu?vista=semana" to true, "almuerzo://menu/hoy" to false)) {
            val p = Pantalla.abrir(miercoles, Intent(Intent.ACTION_VIEW, Uri.parse(enlace)))
            assertEquals(enlace, semana, p.vistaSemana())
            p.cerrar()
        }
    }

    @Test
    fun backReturnsToTodayAndTheDayFollowsTheDate() {
        val p = Pantalla.abrir(LocalDate.parse("2026-09-17"))
        p.tocar("Lunes")
        // Back from a chosen day returns to today's Thursday. Back from the week view returns to
        // the day view.
        p.activity.onBackPressedDispatcher.onBackPressed()
        p.esperar()
        p.muestra("Jueves · Semana 2")
        p.tocar("Semana")
        p.activity.onBackPressedDispatcher.onBackPressed()
        p.esperar()
        assertFalse(p.vistaSemana())
        // Moving the date to the next Monday moves the today view to week 3. A picked Thursday
        // stays picked while its week follows the new date.
        p.fecha(LocalDate.parse("2026-09-21"))
        p.muestra("Lunes · Semana 3", "Judías blancas estofadas")
        p.tocar("Jueves")
        p.fecha(LocalDate.parse("2026-09-22"))
        p.muestra("Jueves · Semana 3")
    }
}

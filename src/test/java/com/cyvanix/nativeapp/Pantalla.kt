package com.cyvanix.nativeapp

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.runtime.MutableState
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.time.LocalDate

/** Drives a real MainActivity through the semantics of every window it shows (dialogs, sheet, menus). */
class Pantalla(private val controlador: ActivityController<MainActivity>) {
    val activity: MainActivity get() = controlador.get()

    /** Runs frames for [ms]; Compose lays out on draw, which Robolectric skips, so each frame lays out. */
    @OptIn(ExperimentalComposeUiApi::class)
    fun esperar(ms: Long = 1000) = repeat((ms / 16).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        raices().forEach { it.measureAndLayoutForTest() }
    }

    private fun compose(v: View): List<ViewRootForTest> = when (v) {
        is ViewRootForTest -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { compose(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun arbol(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::arbol)

    private fun raices() = WindowManagerGlobal.getInstance().windowViews.flatMap(::compose)

    private fun nodos() = raices()
        .flatMap { arbol(it.semanticsOwner.rootSemanticsNode) }

    private fun etiquetas(n: SemanticsNode) =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    fun textos(): List<String> = nodos().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    fun hay(etiqueta: String) = nodos().any { etiqueta in etiquetas(it) }

    /** The last match, so a dialog or sheet wins over the screen below it. */
    private fun nodo(etiqueta: String) = nodos().lastOrNull { etiqueta in etiquetas(it) }
        ?: throw AssertionError("\"$etiqueta\" no está en ${textos()}")

    fun tocar(etiqueta: String, ms: Long = 1000) {
        var n: SemanticsNode? = nodo(etiqueta)
        while (n != null && SemanticsActions.OnClick !in n.config) n = n.parent
        n!!.config[SemanticsActions.OnClick].action!!.invoke()
        esperar(ms)
    }

    fun escribir(etiqueta: String, texto: String) {
        arbol(nodo(etiqueta)).first { SemanticsActions.SetText in it.config }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(texto))
        esperar()
    }

    /** A horizontal drag across the middle of the screen; negative dx goes forward. */
    fun deslizar(dx: Float) {
        val v = activity.window.decorView
        val y = v.height / 2f
        val x = v.width / 2f - dx / 2
        val t = SystemClock.uptimeMillis()
        fun evento(accion: Int, paso: Int) =
            MotionEvent.obtain(t, t + paso * 10L, accion, x + dx * paso / 10, y, 0).also { v.dispatchTouchEvent(it); it.recycle() }
        evento(MotionEvent.ACTION_DOWN, 0)
        for (paso in 1..10) evento(MotionEvent.ACTION_MOVE, paso)
        evento(MotionEvent.ACTION_UP, 10)
        esperar()
    }

    /** Sets the date that MainActivity keeps as today, as its minute refresh does. */
    @Suppress("UNCHECKED_CAST")
    fun fecha(hoy: LocalDate) {
        val now = MainActivity::class.java.getDeclaredField("now").apply { isAccessible = true }
        (now.get(activity) as MutableState<LocalDate>).value = hoy
        esperar()
    }

    fun cerrar() {
        controlador.pause().stop().destroy()
        esperar()
    }

    companion object {
        /**
         * Frames follow the clock, so a popup that asks for a frame every frame cannot loop forever; and
         * what the manifest's startup provider does on a device, once per test application.
         */
        fun preparar() {
            ShadowChoreographer.setPaused(true)
            // Both singletons outlive Robolectric's per-test application; start them afresh.
            for ((clase, campo) in listOf(WorkManagerImpl::class.java to "sDefaultInstance", WorkManagerImpl::class.java to "sDelegatedInstance", AppInitializer::class.java to "sInstance")) {
                clase.getDeclaredField(campo).apply { isAccessible = true }.set(null, null)
            }
            Robolectric.setupContentProvider(InitializationProvider::class.java, "com.cyvanix.app.androidx-startup")
        }

        /** Launches MainActivity; with [hoy] the first frame already shows that date. */
        fun abrir(hoy: LocalDate? = null, intent: Intent? = null): Pantalla {
            val controlador = Robolectric.buildActivity(MainActivity::class.java, intent).create().start().postCreate(null).resume()
            val pantalla = Pantalla(controlador)
            if (hoy != null) pantalla.fecha(hoy)
            controlador.visible()
            pantalla.esperar()
            return pantalla
        }
    }
}

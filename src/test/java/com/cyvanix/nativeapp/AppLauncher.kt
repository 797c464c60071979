/*
 * The app's start on its host: serves stubs/menu on this machine, launches the real MainActivity on
 * Robolectric, lets it compose and sync, prints the texts on screen and writes a screenshot PNG.
 * Not a test (surefire does not pick it up); it asserts nothing.
 */
package com.cyvanix.nativeapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.startup.InitializationProvider
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun start() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.cyvanix.app.androidx-startup")
        val controlador = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The sync runs on the IO dispatcher; give it time to reach the server and come back.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        val root = controlador.get().window.decorView
        println("--- Pantalla ---")
        Pantalla(controlador).textos().forEach(::println)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screenshot.png").absoluteFile
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Captura: $png")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val servidor = ProcessBuilder("python3", "-m", "http.server", "8765", "--bind", "127.0.0.1")
                .directory(File("stubs/menu")).redirectErrorStream(true)
                .redirectOutput(File("target/menu-server.log")).start()
            try {
                Thread.sleep(1000)
                val r = JUnitCore.runClasses(AppLauncher::class.java)
                r.failures.forEach { println(it.trace) }
            } finally {
                servidor.destroy()
            }
            System.exit(0)
        }
    }
}

package com.cyvanix.nativeapp

import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetSocketAddress
import java.time.LocalDate

/** Sync against a server on the menu_base_url port that serves this test's documents. */
@RunWith(RobolectricTestRunner::class)
class SyncJobTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Mutable, so a test can replace or drop a document before the activity starts.
     */
    private val documentos = listOf("menu.json", "semana.json", NOVEDADES_ANDROID).associateWith { File("stubs/menu", it).readText() }.toMutableMap()
    private val servidor = HttpServer.create(InetSocketAddress("127.0.0.1", 8765), 0).apply {
        createContext("/") { intercambio ->
            val texto = documentos[intercambio.requestURI.path.removePrefix("/")]?.toByteArray()
            // An unknown path gets 404. A length of -1 tells HttpServer that no body follows.
            intercambio.sendResponseHeaders(if (texto == null) 404 else 200, texto?.size?.toLong() ?: -1)
            intercambio.responseBody.use { if (texto != null) it.write(texto) }
        }
    }

    @Before
    fun iniciar() {
        Pantalla.preparar()
        // Each test gets its own server, since JUnit makes a new instance per test, and parar
        // releases the port afterwards.
        servidor.start()
    }

    @After
    fun parar() = servidor.stop(0)

    @Test
    fun resumeStoresTheValidDocumentsAndShowsTheNewDish() {
        // Lacks fechaBase, so this document must not be saved, while the valid menu still is.
        documentos["semana.json"] = "{\"semanaBase\":1}"
        val p = Pantalla.abrir(LocalDate.parse("2026-09-07"))
        // Polls for up to 100 rounds of 100 ms, running a frame each round so the background
        // result reaches the screen.
        for (intento in 1..100) {
            if (p.hay("Potaje de garbanzos")) break
            Thread.sleep(100)
            p.esperar(16)
        }
        assertTrue(p.textos().toString(), p.hay("Potaje de garbanzos"))
        val carpeta = File(app.filesDir, "documentos")
        assertTrue(File(carpeta, "menu.json").isFile)
        assertFalse(File(carpeta, "semana.json").exists())
    }

    @Test
    fun workerSucceedsOrRetriesAndTheScheduleKeepsOneJob() {
        // Opening twice schedules the periodic sync twice. KEEP must leave a single unique job.
        Pantalla.abrir().cerrar()
        val p = Pantalla.abrir()
        val trabajo = WorkManager.getInstance(app)
        assertEquals(1, trabajo.getWorkInfosForUniqueWork("sincronizar-menu").get().size)
        fun correr(): WorkInfo {
            val pedido = OneTimeWorkRequestBuilder<MenuSyncWorker>().build()
            trabajo.enqueue(pedido)
            repeat(100) {
                val info = trabajo.getWorkInfoById(pedido.id).get()!!
                // Stops polling at a final state, or when the work is back in ENQUEUED after an
                // attempt, which is how a retry shows.
                if (info.state.isFinished || info.state == WorkInfo.State.ENQUEUED && info.runAttemptCount > 0) return info
                Thread.sleep(100)
                p.esperar(16)
            }
            error("MenuSyncWorker no terminó")
        }
        assertEquals(WorkInfo.State.SUCCEEDED, correr().state)
        // With the server gone the download fails, and the worker is expected to ask for a retry
        // after one attempt.
        servidor.stop(0)
        val reintento = correr()
        assertEquals(WorkInfo.State.ENQUEUED, reintento.state)
        assertEquals(1, reintento.runAttemptCount)
    }
}

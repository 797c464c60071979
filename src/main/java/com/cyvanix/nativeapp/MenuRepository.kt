/*
 * Reads the three menu documents from the app's private storage, falling back to the bundled
 * assets, syncs them from the base URL of R.string.menu_base_url, schedules the background sync,
 * and keeps the appearance settings and a manual cycle week in SharedPreferences.
 */
package com.cyvanix.nativeapp

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import java.util.concurrent.TimeUnit

/**
 * Holds no cached state: each call goes back to the files or SharedPreferences, so a sync shows up
 * on the next datos() call.
 */
class MenuRepository(private val context: Context) {
    /**
     * The "ajustes" file holds only the style, the theme and the pair of keys for the manual week.
     */
    private val prefs = context.getSharedPreferences("ajustes", Context.MODE_PRIVATE)
    /**
     * Only downloaded copies live here; the bundled assets are never written.
     */
    private val carpeta = File(context.filesDir, "documentos")

    /**
     * Returns null when nothing has been saved yet, so callers use the bundled asset instead.
     */
    private fun leer(archivo: String): String? = File(carpeta, archivo).takeIf { it.isFile }?.readText()

    /**
     * mkdirs runs before each write because the folder does not exist until the first successful
     * save; writeText replaces the whole file.
     */
    private fun guardar(archivo: String, texto: String) {
        carpeta.mkdirs()
        File(carpeta, archivo).writeText(texto)
    }

    /**
     * Throws if the asset is missing; use closes the stream either way.
     */
    private fun asset(archivo: String): String = context.assets.open(archivo).bufferedReader().use { it.readText() }

    private fun descargar(archivo: String): String {
        // The file name is appended directly, so the base URL must already end with the path
        // separator.
        val conexion = URL(context.getString(R.string.menu_base_url) + archivo).openConnection() as HttpURLConnection
        conexion.connectTimeout = 10_000
        conexion.readTimeout = 10_000
        try {
            // Any status other than 200 throws, so the caller sees a failure instead of an error
            // body.
            check(conexion.responseCode == HttpURLConnection.HTTP_OK)
            return conexion.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conexion.disconnect()
        }
    }

    /**
     * Each document is resolved on its own: a missing or unparseable saved copy of one does not
     * affect the others.
     */
    fun datos(): Datos = Datos(
        menu = ultimoValido({ leer("menu.json") }, { asset("menu.json") }, MenuData::parse),
        ciclo = ultimoValido({ leer("semana.json") }, { asset("semana.json") }, ::parseCiclo),
        novedades = historialNovedades({ leer(NOVEDADES_ANDROID) }, { asset(NOVEDADES_ANDROID) }),
    )

    /**
     * Unlike the test's three-argument call, this one also passes the asset reader.
     */
    fun sincronizar(): SyncResult = actualizarDocumentos(::descargar, ::leer, ::guardar) { asset(it) }

    fun programarSincronizacion() {
        // Runs every six hours, and only while a network connection is available.
        val trabajo = PeriodicWorkRequestBuilder<MenuSyncWorker>(6, TimeUnit.HOURS)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        // KEEP leaves an existing schedule in place, so calling this on every launch still keeps
        // one job.
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork("sincronizar-menu", ExistingPeriodicWorkPolicy.KEEP, trabajo)
    }

    fun estilo(): String = prefs.getString("estilo", "grafito")!!

    fun tema(): String = prefs.getString("tema", "sistema")!!

    fun guardarApariencia(estilo: String, tema: String) {
        prefs.edit().putString("estilo", estilo).putString("tema", tema).apply()
    }

    /** La semana fijada a mano, como un ciclo que pone [semana] en la fecha en que se eligió. */
    fun semanaManual(): Ciclo? {
        // The date is the marker for a manual week: without it there is none, whatever
        // semanaManual holds.
        val fecha = prefs.getString("fechaManual", null) ?: return null
        // For example, choosing week 4 on a Wednesday gives Ciclo(4, that Wednesday), so that
        // whole week shows as week 4.
        return Ciclo(prefs.getInt("semanaManual", 1), LocalDate.parse(fecha))
    }

    /**
     * The date is stored as an ISO string, which LocalDate.parse in semanaManual reads back.
     */
    fun guardarSemana(semana: Int, hoy: LocalDate) {
        prefs.edit().putInt("semanaManual", semana).putString("fechaManual", hoy.toString()).apply()
    }

    /**
     * Removing both keys returns the week to the cycle from semana.json.
     */
    fun automatico() {
        prefs.edit().remove("semanaManual").remove("fechaManual").apply()
    }
}

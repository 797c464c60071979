/*
 * Syncs three JSON documents through caller-supplied download, read and save functions, so no I/O
 * happens here. Downloads are parsed and checked before they are stored, and readers combine the
 * stored copy with a fallback text.
 */
package com.cyvanix.nativeapp

const val NOVEDADES_ANDROID = "novedades-android.json"

/**
 * A cache that is null, throws or fails to parse falls back to respaldo; an error while parsing
 * respaldo itself propagates.
 */
fun <T> ultimoValido(
    cached: () -> String?,
    respaldo: () -> String,
    parse: (String) -> T,
): T = runCatching { cached()?.let(parse) }.getOrNull() ?: parse(respaldo())

fun historialNovedades(
    cached: () -> String?,
    respaldo: () -> String,
): List<Novedad> {
    val remotas = parseNovedades(respaldo())
    val locales = runCatching { cached()?.let(::parseNovedades) }.getOrNull().orEmpty()
    val combinadas = locales.associateBy { it.versionCode }.toMutableMap()
    remotas.forEach { remota ->
        val local = combinadas[remota.versionCode]
        // A fallback entry replaces the cached one when the versions differ or its versionCode is
        // new; cached-only entries are kept.
        if (local?.version != remota.version) combinadas[remota.versionCode] = remota
    }
    return combinadas.values.sortedByDescending { it.versionCode }
}

/** Descarga y valida cada documento y guarda solo los que cambiaron. Una
 *  novedad ya conocida no puede desaparecer ni cambiar de versión. */
fun actualizarDocumentos(
    descargar: (String) -> String,
    leer: (String) -> String?,
    guardar: (String, String) -> Unit,
    respaldo: (String) -> String? = { null },
): SyncResult {
    var cambiado = false
    var fallo = false
    listOf("menu.json", "semana.json", NOVEDADES_ANDROID).forEach { archivo ->
        try {
            val remoto = descargar(archivo)
            // The limit counts UTF-8 bytes; going over it throws, which the catch below records as
            // a failure.
            require(remoto.toByteArray().size <= 256_000)
            when (archivo) {
                "menu.json" -> MenuData.parse(remoto)
                "semana.json" -> parseCiclo(remoto)
                else -> parseNovedades(remoto).also { remotas ->
                    val nuevas = remotas.associateBy { it.versionCode }
                    // Both the stored copy and the fallback are checked, so every versionCode
                    // known before must still appear with the same version, or the download is
                    // rejected.
                    listOf(leer(archivo), respaldo(archivo)).forEach { guardado ->
                        val anteriores = guardado
                            ?.let { texto -> runCatching { parseNovedades(texto) }.getOrNull() }
                            .orEmpty()
                        anteriores.forEach { anterior ->
                            require(nuevas[anterior.versionCode]?.version == anterior.version)
                        }
                    }
                }
            }
            // Saving only differing text keeps cambiado false for identical downloads.
            if (leer(archivo) != remoto) {
                guardar(archivo, remoto)
                cambiado = true
            }
        } catch (e: Exception) {
            // One failing document does not stop the remaining ones.
            fallo = true
        }
    }
    return SyncResult(cambiado, fallo)
}

/*
 * Holds a 4-week by 5-day lunch cycle as maps keyed by week number and day code, and offers
 * lookup, matching and text search over it. parse builds the maps from schema-1 JSON and rejects
 * anything other than exactly weeks "1" to "4", each with the five codes in dias, holding trimmed,
 * non-empty, length-limited strings. comida reaches entries through dias, and getValue throws for
 * an absent key, so detectar and buscar rely on the completeness that parse enforces. Every text
 * comparison runs normalizar on both sides.
 */
package com.cyvanix.nativeapp

import org.json.JSONObject

/** Ciclo de 4 semanas x 5 días. */
data class MenuData(
    val acompanamiento: String,
    val semanas: Map<Int, Map<String, Comida>>
) {
    /** La comida de [dia] (0 = lunes) de la semana [semana] (1..4). */
    fun comida(semana: Int, dia: Int): Comida = semanas.getValue(semana).getValue(dias[dia])

    /** Semanas (1..4) en que [dia] (0 = lunes) sirve [plato], comparando
        ambos normalizados. Ordenado por semana. */
    fun detectar(plato: String, dia: Int): List<Int> {
        val clave = normalizar(plato)
        // If Monday's normalized plato matches in weeks 1 and 3, the result is [1, 3]. If there is
        // no match, the list is empty.
        return (1..4).filter { normalizar(comida(it, dia).plato) == clave }
    }

    /** Busca en plato y postre de las 20 opciones, sin mirar la fecha; cada
        resultado lleva su semana y día. Plato tiene prioridad sobre postre. */
    fun buscar(consulta: String): List<Resultado> {
        val q = normalizar(consulta)
        // A query that normalizes to empty would be contained in every field, so it returns
        // nothing instead of all 20 meals.
        if (q.isEmpty()) return emptyList()
        val out = mutableListOf<Resultado>()
        for (s in 1..4) {
            for ((i, dia) in dias.withIndex()) {
                val comida = comida(s, i)
                // plato is tested first, so a meal that matches in both fields is added once with
                // "plato".
                val campo = when {
                    normalizar(comida.plato).contains(q) -> "plato"
                    normalizar(comida.postre).contains(q) -> "postre"
                    else -> null
                }
                // The loop order makes results come out by week and then by weekday.
                if (campo != null) out.add(Resultado(s, dia, comida, campo))
            }
        }
        return out
    }

    companion object {
        val dias: List<String> = listOf("lun", "mar", "mie", "jue", "vie")
        val nombres: List<String> = listOf("Lunes", "Martes", "Miércoles", "Jueves", "Viernes")

        /** Valida el esquema 1 estricto: exactamente 4 semanas x 5 días,
            todos los campos presentes y con límites de longitud. */
        fun parse(json: String): MenuData {
            val src = JSONObject(json)
            // getInt throws JSONException if "schema" is missing, and require throws
            // IllegalArgumentException for any other version.
            require(src.getInt("schema") == 1)
            val acompanamiento = src.getString("acompanamiento").trim()
            require(acompanamiento.isNotEmpty() && acompanamiento.length <= 120)
            val semanasJson = src.getJSONObject("semanas")
            // Checking the count of 4 and the presence of each key together rules out extra or
            // misnamed weeks.
            require(semanasJson.length() == 4)
            require((1..4).all { semanasJson.has(it.toString()) })
            val semanas = (1..4).associateWith { s ->
                val diasJson = semanasJson.getJSONObject(s.toString())
                require(diasJson.length() == 5)
                require(dias.all { diasJson.has(it) })
                dias.associateWith { dia ->
                    val comida = diasJson.getJSONObject(dia)
                    // Trimming comes before the checks, so a whitespace-only value fails as empty,
                    // and the 180 limit applies to the trimmed text.
                    val plato = comida.getString("plato").trim()
                    val postre = comida.getString("postre").trim()
                    require(plato.isNotEmpty() && postre.isNotEmpty())
                    require(plato.length <= 180 && postre.length <= 180)
                    Comida(plato, postre)
                }
            }
            return MenuData(acompanamiento, semanas)
        }
    }
}

/** Texto para comparar: sin espacios alrededor, en minúsculas y sin tildes. */
fun normalizar(texto: String): String =
    java.text.Normalizer.normalize(texto.trim().lowercase(), java.text.Normalizer.Form.NFD)
        .replace(Regex("\\p{M}+"), "")

/*
 * Shows the app's single screen from the repository's data and keeps it current. Loaded data and
 * today's date live in Compose state, so changing either redraws AlmuerzoApp. While the activity
 * is started, a coroutine refreshes the date every minute. Each resume reloads the data and starts
 * a background sync, reloading again only when the sync reports a change.
 */
package com.cyvanix.nativeapp

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
    private val repo: MenuRepository by lazy { MenuRepository(this) }
    /**
     * While this is null, setContent draws nothing.
     */
    private val data = mutableStateOf<Datos?>(null)
    private val now = mutableStateOf(LocalDate.now())
    private var syncJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        data.value = repo.datos()
        repo.programarSincronizacion()
        lifecycleScope.launch {
            // The loop is cancelled on stop and relaunched on each start, so it does not tick in
            // the background.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                while (true) {
                    // Refresh the current date every minute while started.
                    now.value = LocalDate.now()
                    delay(60_000)
                }
            }
        }
        setContent {
            data.value?.let {
                // Open the week view when the link ends in "semana" or has vista=semana.
                val uri = intent?.data
                val startInWeekView = uri != null &&
                    (uri.lastPathSegment == "semana" || uri.getQueryParameter("vista") == "semana")
                AlmuerzoApp(
                    datos = it,
                    hoy = now.value,
                    repo = repo,
                    initialWeekView = startInWeekView,
                    onOpenWishes = {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://docs.google.com/forms/d/e/FORM_ID/viewform")
                            )
                        )
                    },
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The minute loop is stopped while the activity is in the background, so the date may have
        // changed since it last ran.
        now.value = LocalDate.now()
        data.value = repo.datos()
        // Skip if a sync is already running.
        if (syncJob?.isActive == true) return
        // lifecycleScope lives until destroy, so a sync can outlast a pause; syncJob is what the
        // check above sees on the next resume.
        syncJob = lifecycleScope.launch {
            // The sync runs on the IO dispatcher, and the result is handled back on the main
            // thread.
            val r = withContext(Dispatchers.IO) { repo.sincronizar() }
            if (r.changed) data.value = repo.datos()
        }
    }
}

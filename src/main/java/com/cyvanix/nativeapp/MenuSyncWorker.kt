/*
 * A WorkManager job that creates a fresh MenuRepository from the application context on each run
 * and syncs through it.
 */
package com.cyvanix.nativeapp

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * Sincroniza el menú en segundo plano desde WorkManager; pide reintento si la sincronización
 * falla.
 */
class MenuSyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val repo = MenuRepository(applicationContext)
        val resultado = repo.sincronizar()
        // Result.retry() lets WorkManager reschedule this job under its backoff policy.
        return if (resultado.failed) Result.retry() else Result.success()
    }
}

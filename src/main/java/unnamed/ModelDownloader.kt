package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import unnamed.ModelCatalog
import unnamed.ModelDownloads

object ModelDownloader {

    /**
     * Fin d'un téléchargement DownloadManager : retrouve le tier associé à l'identifiant
     * enregistré puis planifie son installation hors du receiver.
     */
    class CompleteReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any other action delivered to this receiver is ignored.
            if (intent.action != "android.intent.action.DOWNLOAD_COMPLETE") return
            val appContext = context.applicationContext
            val downloadId = intent.getLongExtra("extra_download_id", -1L)
            // A missing extra yields -1 and stops here, so only a real download id is looked up.
            if (downloadId < 0L) return

            val prefs = appContext.getSharedPreferences("model_download", Context.MODE_PRIVATE)
            // -2 par défaut : un tier sans téléchargement enregistré ne correspond jamais.
            val tier = ModelCatalog.models.firstOrNull {
                // Each tier stores its own download id; the first tier whose stored id matches
                // wins, and an id no tier recorded schedules nothing.
                prefs.getLong(ModelDownloads.getDownloadIdKey(it), -2L) == downloadId
            } ?: return

            ModelDownloads.activeModels.add(tier.key)
            ModelDownloads.bumpCounter()
            val request = OneTimeWorkRequestBuilder<InstallWorker>()
                .setInputData(workDataOf("downloadId" to downloadId, "tier" to tier.key))
                .build()
            // The name is unique per tier: a second completion for the same tier replaces the
            // queued install, while different tiers install independently.
            WorkManager.getInstance(appContext).enqueueUniqueWork(
                "model-install-${tier.key}",
                ExistingWorkPolicy.REPLACE,
                request,
            )
        }
    }

    /** Installe le modèle d'un téléchargement terminé ; sans tier connu, le modèle par défaut. */
    class InstallWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
        override suspend fun doWork(): Result {
            val data = inputData
            val downloadId = data.getLong("downloadId", -1L)
            val tierKey = data.getString("tier")
            val tier = if (tierKey != null) {
                // An unknown tier key falls back to the default model instead of failing the work.
                ModelCatalog.models.firstOrNull { it.key == tierKey } ?: ModelDownloads.defaultModel
            } else {
                ModelDownloads.defaultModel
            }
            // Without a valid id nothing is installed, yet the work still reports success, so
            // WorkManager never retries it.
            if (downloadId >= 0L) {
                ModelDownloads.installDownloadedModel(applicationContext, downloadId, tier)
            }
            return Result.success()
        }
    }
}

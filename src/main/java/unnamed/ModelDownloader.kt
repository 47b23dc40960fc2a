package unnamed

import android.app.ActivityManager
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import fr.dorlaren.carnetvocal.App
import fr.dorlaren.carnetvocal.work.TranscribeWorker
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import unnamed.ModelCatalog
import unnamed.ModelDownloads

object ModelDownloader {

    /** Preferences of the downloads: each model's DownloadManager id, failures, the base URL. */
    const val PREFS = "model_download"

    /** Setting: the base URL every model file is fetched from (the file name is appended). */
    const val BASE_URL_KEY = "models_base_url"

    /** Default base URL: the local model server (stubs/, `--port 8765`). */
    const val DEFAULT_BASE_URL = "http://127.0.0.1:8765/models/"

    /** Keys of the models whose finished download is being installed. */
    @JvmField
    val activeModels: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Bumped on every change, so that the state flows read the states again. */
    private val counter = MutableStateFlow(0)

    /** The Whisper model of the default tier. */
    @JvmStatic
    val defaultModel: ModelSpec
        get() = ModelCatalog.models.first { it.key == "base" }

    @JvmStatic
    fun getDownloadIdKey(model: ModelSpec): String = "download_id_" + model.key

    private fun failureKey(model: ModelSpec): String = "failure_" + model.key

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun bumpCounter() {
        counter.update { it + 1 }
    }

    @JvmStatic
    fun modelsBaseUrl(context: Context): String =
        prefs(context).getString(BASE_URL_KEY, null) ?: DEFAULT_BASE_URL

    @JvmStatic
    fun urlOf(context: Context, model: ModelSpec): String = modelsBaseUrl(context) + model.name

    /** The model of a Whisper tier (the settings row's whisperTier); an unknown tier gives the default. */
    @JvmStatic
    fun modelFor(tier: String): ModelSpec =
        ModelCatalog.models.firstOrNull { it.key == tier } ?: defaultModel

    /** App's lazy 2: the model store in `<filesDir>/models`, where the engines look for the models. */
    @JvmStatic
    fun fileCache(app: App): DownloadedFileCache = DownloadedFileCache(
        File(app.filesDir, "models"),
        { model -> URL(urlOf(app, model)).openStream() },
        { totalMemory(app) },
    )

    private fun totalMemory(context: Context): Long {
        val info = ActivityManager.MemoryInfo()
        context.getSystemService(ActivityManager::class.java)!!.getMemoryInfo(info)
        return info.totalMem
    }

    private fun cache(context: Context): DownloadedFileCache =
        (context.applicationContext as App).repository

    private fun downloadManager(context: Context): DownloadManager =
        context.applicationContext.getSystemService(DownloadManager::class.java)!!

    /**
     * Starts the download of a model through the system DownloadManager, or starts it again after
     * a failure: a previous download of the model is removed first. Returns the download id.
     */
    @JvmStatic
    fun startDownload(context: Context, model: ModelSpec): Long {
        val app = context.applicationContext
        val prefs = prefs(app)
        val dm = downloadManager(app)
        val previous = prefs.getLong(getDownloadIdKey(model), -2L)
        if (previous >= 0L) dm.remove(previous)
        val request = DownloadManager.Request(Uri.parse(urlOf(app, model)))
            .setTitle(model.name)
            .setDestinationInExternalFilesDir(app, null, model.name)
        val id = dm.enqueue(request)
        prefs.edit().putLong(getDownloadIdKey(model), id).remove(failureKey(model)).apply()
        bumpCounter()
        return id
    }

    /** The state of a model now: installed, being installed or downloaded, failed, or not installed. */
    @JvmStatic
    fun stateOf(context: Context, model: ModelSpec): ModelState {
        val app = context.applicationContext
        if (cache(app).getCachedFile(model) != null) return ModelState.READY
        if (activeModels.contains(model.key)) return DownloadProgress(100)
        val prefs = prefs(app)
        val id = prefs.getLong(getDownloadIdKey(model), -2L)
        if (id >= 0L) {
            downloadManager(app).query(DownloadManager.Query().setFilterById(id))?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                    if (status == DownloadManager.STATUS_FAILED) {
                        val reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
                        return Failed("téléchargement échoué : " + model.name + " (" + reason + ")")
                    }
                    val done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    val size = if (total > 0L) total else model.size
                    val percent = if (status == DownloadManager.STATUS_SUCCESSFUL) 100L else done * 100L / size
                    return DownloadProgress(percent.coerceIn(0L, 100L).toInt())
                }
            }
        }
        val failure = prefs.getString(failureKey(model), null)
        if (failure != null) return Failed(failure)
        return ModelState.INITIAL
    }

    /** The states of a model as they change; followed every second while it downloads. */
    @OptIn(ExperimentalCoroutinesApi::class)
    @JvmStatic
    fun observeModelState(context: Context, model: ModelSpec): Flow<ModelState> =
        counter.transformLatest {
            while (true) {
                val state = withContext(Dispatchers.IO) { stateOf(context, model) }
                emit(state)
                if (state !is DownloadProgress) break
                delay(1000L)
            }
        }.distinctUntilChanged()

    /** The transcription banner's source, for the Whisper tier of the settings row. */
    @JvmStatic
    fun modelSource(context: Context, tier: String): ProgressSource =
        ModelStateSource(observeModelState(context, modelFor(tier)))

    /** The writing banner's source; null when the phone cannot run the on-device writer. */
    @JvmStatic
    fun synthesisSource(context: Context): ProgressSource? =
        if (!cache(context).isOnDeviceEnabled()) null
        else ModelStateSource(observeModelState(context, ModelCatalog.WRITING_MODEL))

    /** Forgets a model's download and failure (its DownloadManager entry is removed). */
    @JvmStatic
    fun reset(context: Context, model: ModelSpec) {
        val app = context.applicationContext
        val prefs = prefs(app)
        val id = prefs.getLong(getDownloadIdKey(model), -2L)
        if (id >= 0L) downloadManager(app).remove(id)
        prefs.edit().remove(getDownloadIdKey(model)).remove(failureKey(model)).apply()
        bumpCounter()
    }

    /**
     * Copies a finished download into the model store, which checks its size and SHA-256; a file
     * that fails the check is deleted and the model is marked failed. The stored id is cleared and
     * the DownloadManager entry removed either way.
     */
    suspend fun installDownloadedModel(context: Context, downloadId: Long, model: ModelSpec) {
        val app = context.applicationContext
        val prefs = prefs(app)
        val dm = downloadManager(app)
        try {
            withContext(Dispatchers.IO) {
                var localUri: String? = null
                var status = -1
                var reason = 0
                dm.query(DownloadManager.Query().setFilterById(downloadId))?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                        reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
                        localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
                    }
                }
                val uri = localUri
                if (status != DownloadManager.STATUS_SUCCESSFUL || uri == null) {
                    throw CacheException("téléchargement échoué : " + model.name + " (" + reason + ")", null)
                }
                cache(app).downloadToFile({ app.contentResolver.openInputStream(Uri.parse(uri))!! }, model)
            }
            prefs.edit().remove(failureKey(model)).apply()
        } catch (e: IOException) {
            prefs.edit().putString(failureKey(model), e.message ?: model.name).apply()
        } finally {
            prefs.edit().remove(getDownloadIdKey(model)).apply()
            dm.remove(downloadId)
            activeModels.remove(model.key)
            bumpCounter()
        }
    }

    /**
     * Fin d'un téléchargement DownloadManager : retrouve le tier associé à l'identifiant
     * enregistré puis planifie son installation hors du receiver.
     */
    class CompleteReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any other action delivered to this receiver is ignored.
            if (intent.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) return
            val appContext = context.applicationContext
            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
            // A missing extra yields -1 and stops here, so only a real download id is looked up.
            if (downloadId < 0L) return

            val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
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
                // Notes recorded while no transcription model was installed are transcribed now.
                if (tier != ModelCatalog.WRITING_MODEL) TranscribeWorker.enqueue(applicationContext)
            }
            return Result.success()
        }
    }
}

/** The download side of [ModelDownloader] (ModelDownloader.kt's name). */
typealias ModelDownloads = ModelDownloader

/** The state side of [ModelDownloader] (AppInitializer's name). */
typealias ModelRegistry = ModelDownloader

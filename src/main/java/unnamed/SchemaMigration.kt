/*
 * Gathers assorted helpers on one class keyed by a version number. The class serves as a SQLite
 * open-helper factory that hands off to the framework factory, and as a menu callback that does
 * nothing. The companion keeps one shared instance per version and holds extension helpers for
 * window-inset padding and for normalizing download records. Instance methods migrate WorkSpec
 * rows by version, strip kept audio from notes and import a backup batch. That import normalizes
 * each record through the companion helper. The remaining methods build WorkManager workers by
 * reflection and read package signatures.
 */
package unnamed

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.text.TextUtils
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.WorkerParameters
import java.io.File
import kotlinx.coroutines.withContext

/**
 * The only state is version, which only migrate reads to pick its branch; every other member
 * ignores it.
 */
open class SchemaMigration(@JvmField val version: Int) : SupportSQLiteOpenHelper.Factory, MenuPresenter.Callback {
    override fun onCloseMenu(menu: MenuBuilder, size: Boolean) = Unit
    /**
     * Each call builds a new framework factory and returns its helper for the given configuration
     * unchanged.
     */
    override fun create(config: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper =
        FrameworkSQLiteOpenHelperFactory().create(config)

    override fun onOpenSubMenu(menu: MenuBuilder): Boolean = false

    fun setupEdgeToEdge(mainContainer: View) {
        // With edges 12 (bits 4 and 8), the helper computes left = true, top = false and right =
        // true, because left and top are set when their bit is clear but right is set when its bit
        // is set.
        applyWindowInsetPadding(mainContainer, 12)

        // configure the insets controller of the hosting activity's window
        val activity = mainContainer.context as? Activity
        val window = activity?.window
        if (window != null) {
            // Passing false asks the system for light-coloured status bar icons, which suits a
            // dark background; a view whose context is not an Activity skips this step.
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
        }
    }

    companion object {
        /** The shared instance the screens use for the insets helpers. */
        @JvmField
        val INSTANCE = SchemaMigration(0)

        /**
         * Every version except 14 takes the same else branch in migrate, so these constants differ
         * only in the version they store.
         */
        @JvmField
        val VERSION_8 = SchemaMigration(8)
        @JvmField
        val VERSION_9 = SchemaMigration(9)

        @JvmField
        val VERSION_11 = SchemaMigration(11)

        @JvmField
        val VERSION_7 = SchemaMigration(7)
        @JvmField
        val VERSION_10 = SchemaMigration(10)

        @JvmField
        val VERSION_3 = SchemaMigration(3)

        @JvmStatic
        fun SchemaMigration.applyWindowInsetPadding(root: View, edges: Int) {
            val left = (edges and 2) == 0
            val top = (edges and 4) == 0
            val right = (edges and 8) != 0

            // The listener is given the three flags and the padding the view has at install time,
            // so later insets are measured against that starting padding and do not pile up.
            ViewCompat.setOnApplyWindowInsetsListener(
                root, PaddingInsetsListener(
                    top, right, root.paddingLeft, left, root.paddingTop, root.paddingRight,
                    root.paddingBottom
                )
            )
        }

        @JvmStatic
        fun DownloadEntry.normalizeRecord(isAvailable: (String) -> Boolean): DownloadEntry {
            val priority = attempts
            var status = status
            // The path survives only if it is a valid audio path, equals exactly "audio/<id>.wav"
            // and isAvailable accepts it; isAvailable is not called unless the first two checks
            // pass.
            var path =  audioPath?. takeIf {
                    BackupArchive.isValidAudioPath(it) && it == "audio/" + id + ".wav" && isAvailable(
                        it
                    )
                }

            when (status) {
                // An EMPTY record is promoted to PENDING first, so the missing-audio check below
                // also turns it into FAILED.
                DownloadStatus.EMPTY -> status =
                    DownloadStatus.PENDING
                else -> Unit
            }
            val audioFileMissing = path == null
            // A READY record with no usable audio keeps its status and only loses its path.
            if ((status == DownloadStatus.PENDING ||
                        status == DownloadStatus.FAILED) && audioFileMissing
            ) {
                status = DownloadStatus.FAILED
            }
            return copy(
                audioPath = path,
                deletedAt = null,
                status = status,
                attempts = if (status == DownloadStatus.FAILED && audioFileMissing) {
                    // A failed record with no audio gets at least 5 attempts: 2 becomes 5, while 7
                    // stays 7.
                    priority.coerceAtLeast(5)
                } else priority
            )
        }

        @JvmField
        val VERSION_1 = SchemaMigration(1)
        @JvmField
        val VERSION_2 = SchemaMigration(2)
        @JvmField
        val VERSION_4 = SchemaMigration(4)
        @JvmField
        val VERSION_5 = SchemaMigration(5)
        @JvmField
        val VERSION_6 = SchemaMigration(6)
    }

    fun migrate(db: SupportSQLiteDatabase) {
        when (version) {
            14 -> {
                // Version 14 first sets period_count to 1 for periodic work that has been enqueued
                // before, then stamps never-enqueued periodic work with the current time.
                db.execSQL("UPDATE workspec SET period_count = 1 WHERE last_enqueue_time <> 0 AND interval_duration <> 0")
                val values = ContentValues(1)
                values.put("last_enqueue_time", System.currentTimeMillis())
                val whereArgs = arrayOfNulls<Any>(0)
                if (values.size() != 0) {
                    val size = values.size()
                    // whereArgs is empty and values holds one key, so bindCount is 1 and the loop
                    // at 207 never runs.
                    val bindCount = whereArgs.size + size
                    val bindArgs = arrayOfNulls<Any>(bindCount)
                    val builder = StringBuilder("UPDATE ")
                    // Together with the loop and the WHERE clause, the built SQL reads "UPDATE  OR
                    // FAIL WorkSpec SET last_enqueue_time=? WHERE last_enqueue_time = 0 AND
                    // interval_duration <> 0 ".
                    builder.append(" OR FAIL ")
                    builder.append("WorkSpec SET ")
                    var column = 0
                    for (key in values.keySet()) {
                        builder.append(if (column > 0) "," else "")
                        builder.append(key)
                        bindArgs[column] = values.get(key)
                        builder.append("=?")
                        column++
                    }
                    for (argIndex in size until bindCount) {
                        bindArgs[argIndex] = whereArgs[argIndex - size]
                    }
                    // The tested text is a non-empty constant, so the WHERE clause is always
                    // added.
                    if (!TextUtils.isEmpty("last_enqueue_time = 0 AND interval_duration <> 0 ")) {
                        builder.append(" WHERE last_enqueue_time = 0 AND interval_duration <> 0 ")
                    }
                    val statement = db.compileStatement(builder.toString())
                    // bind indexes are 1-based
                    var index = 0
                    while (index < bindCount) {
                        val arg = bindArgs[index]
                        // index is raised before binding, so array slot 0 binds to parameter 1.
                        index++
                        when (arg) {
                            null -> statement.bindNull(index)
                            is ByteArray -> statement.bindBlob(index, arg)
                            is Float -> statement.bindDouble(index, arg.toDouble())
                            is Double -> statement.bindDouble(index, arg)
                            is Long -> statement.bindLong(index, arg)
                            is Int -> statement.bindLong(index, arg.toLong())
                            is Short -> statement.bindLong(index, arg.toLong())
                            is Byte -> statement.bindLong(index, arg.toLong())
                            is String -> statement.bindString(index, arg)
                            is Boolean -> statement.bindLong(index, if (arg) 1L else 0L)
                            else -> throw IllegalArgumentException(
                                "Cannot bind $arg at index $index Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String"
                            )
                        }
                    }
                    statement.executeUpdateDelete()
                } else {
                    Checks.fail("Empty values")
                }
            }
            else -> {

                // Any other version marks rows that were never enqueued with -1 in place of 0.
                db.execSQL(
                    "UPDATE WorkSpec SET `last_enqueue_time` = -1 WHERE `last_enqueue_time` = 0"
                )
            }
        }
    }

    /**
     * Turns keepAudio off, then deletes the audio of the ready or empty notes that have one and
     * returns how many were deleted.
     */
    suspend fun removeTranscribedAudio(db: NoteRepository): Int {
        // The lambda's result is cast to AppSettings, so any other result type throws
        // ClassCastException.
        db.updateSettings { TaskDispatcher(5).invoke(it) as AppSettings }
        var count = 0
        for (entry in db.getRecordings(true)) {
            if ((entry.status == DownloadStatus.READY || entry.status == DownloadStatus.EMPTY) && entry.audioPath != null) {
                db.deleteAudio(entry.id)
                // The count goes up once per deleteAudio call, whatever that call does.
                count++
            }
        }
        return count
    }

    suspend fun importPendingFiles(
        context: Context,
        db: NoteRepository,
        query: ImportBatch,
        result: ArrayList<File>
    ): ImportResult {

        var hasPending = false
        var inserted = 0
        var skipped = 0
        query.notes.forEach { ent ->
            if (ent.deletedAt != null) {
                // Notes marked deleted in the batch are skipped and not counted as inserted or
                // skipped.
                return@forEach
            }

            var record = ent.normalizeRecord(ContextPredicate(context, 0))
            // file to remove again when the record is not stored
            var tempFile: File? = null
            record.audioPath?.let { path ->
                val downloads = File(context.filesDir, path)
                val tempPath = File(context.filesDir, path + ".import")
                when {
                    downloads.exists() -> Unit
                    // A leftover ".import" file is renamed into place and taken off the result
                    // list; tempFile then points at the final file so it can be removed if the
                    // insert does not store the record.
                    tempPath.exists() && tempPath.renameTo(downloads) -> {
                        result.remove(tempPath)
                        tempFile = downloads
                    }

                    else -> record = ent.normalizeRecord { false }
                }
            }

            val cache = try {
                db.insertNote(record)
            } catch (th: Throwable) {
                // If the insert throws, the renamed file is deleted before the error is passed on,
                // so no orphan audio stays behind.
                tempFile?.delete()
                throw th
            }
            if (cache) {
                inserted++
                if (record.status == DownloadStatus.PENDING) {
                    // hasPending turns true only when at least one record that was actually
                    // inserted is PENDING.
                    hasPending = true
                }
            } else {
                tempFile?.delete()
                skipped++
            }
        }


        var matched = 0
        var unmatched = 0
        // Each marker is checked or inserted on the repository's dispatcher, and is counted as
        // matched when that call returns true.
        query.markers.forEach { chunk ->
            (if (withContext(db.dispatcher) { db.existsOrInsert(chunk) }) matched++ else unmatched++)
        }
        // The consultation date is recomputed only when the backup has one, and only after all
        // inserts.
        query.settings.lastConsultationAt?.let {
            db.refresh()
        }
        return ImportResult(hasPending, inserted, skipped, matched, unmatched)
    }
    fun instantiateWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters?
    ): ListenableWorker? {
        val workerClass = try {
            // A class that does not extend ListenableWorker fails here with ClassCastException;
            // the error is logged under WorkerTags.TAG and thrown again.
            Class.forName(workerClassName).asSubclass(ListenableWorker::class.java)
        } catch (throwable: Throwable) {
            Logger.get().error(
                WorkerTags.TAG,
                "Invalid class: $workerClassName", throwable
            )
            throw throwable
        }

        val newInstance = try {
            // The worker class needs a constructor taking (Context, WorkerParameters) that can be
            // called from here; otherwise the reflective call fails and the error is logged and
            // thrown again.
            workerClass.getDeclaredConstructor(Context::class.java, WorkerParameters::class.java)
                .newInstance(
                    appContext,
                    workerParameters
                )
        } catch (th: Throwable) {
            Logger.get().error(
                WorkerTags.TAG, "Could not instantiate " +
                        workerClassName, th
            )
            throw th
        }
        // a worker instance must not be handed out twice
        if (newInstance.isUsed) {
            throw IllegalStateException(
                ("WorkerFactory (${this::class.java.name}) returned an instance of a ListenableWorker (${workerClassName}) which has already been invoked. createWorker() must always return a new instance of a ListenableWorker.")
            )
        }
        return newInstance
    }

    /**
     * Throws NameNotFoundException when the package is not installed; the method is open so
     * subclasses can supply the signatures some other way.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    open fun getSignatures(manager: PackageManager, packageName: String): Array<out Signature>? =
        manager.getPackageInfo(
            packageName,
            PackageManager.GET_SIGNATURES
        ).signatures

}

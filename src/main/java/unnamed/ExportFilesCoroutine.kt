package unnamed

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream

class ExportFilesCoroutine(
    val repository: NoteRepository,
    val fileSet: ExportOptions,
    val name: String,
    val progress: ProgressListener,
    val context: Context,
    val uri: Uri,
    val buffer: CharArray,
    completion: Continuation?
) : CoroutineBlock(2, completion), BiCallback {
    var scope: Any? = null
    var label = 0
    var files: List<*>? = null
    var notes: List<*>? = null

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val create = create(p2 as Continuation, p1 as CoroutineScope) as ExportFilesCoroutine
        return create.invokeSuspend(Unit.INSTANCE)
    }

    override fun create(completion: Continuation, value: Any?): Continuation {
        val self = ExportFilesCoroutine(
            repository, fileSet, name, progress,
            context, uri, buffer,
            completion
        )
        self.scope = value
        return self
    }

    /**
     * Recordings, notes and settings are loaded in turn. The `files` and `notes` fields keep the
     * earlier results across suspensions, and `resumedAt` skips the steps already done.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val currentScope = scope as CoroutineScope?
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        var files: List<*>? = null
        var notes: List<*>? = null
        var value: Any? = result
        val resumedAt = label
        when (resumedAt) {
            0 -> {
                ResultKt2.throwOnFailure(result)
                scope = currentScope
                label = 1
                value = repository.getRecordings(false, this)
                if (value === suspended) return suspended
            }
            1 -> ResultKt2.throwOnFailure(result)
            2 -> {
                files = this.files
                ResultKt2.throwOnFailure(result)
            }
            3 -> {
                notes = this.notes
                files = this.files
                ResultKt2.throwOnFailure(result)
            }
            else -> {
                ErrorReporter.report("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        // Below 2, `value` holds the recordings. At 2, it holds the notes. At 3, it holds the
        // settings.
        if (resumedAt < 2) {
            files = value as List<*>?
            scope = currentScope
            this.files = files
            label = 2
            value = repository.getNotes(this)
            if (value === suspended) return suspended
        }
        if (resumedAt < 3) {
            notes = value as List<*>?
            scope = currentScope
            this.files = files
            this.notes = notes
            label = 3
            value = repository.getSettings(this)
            if (value === suspended) return suspended
        }
        val settings = value as SettingsSnapshot

        val currentTimeMillis = System.currentTimeMillis()
        val batch = ImportBatch(
            files,
            notes,
            settings,
            currentTimeMillis,
            name,
            1
        )

        // Fichiers audio existants référencés par les enregistrements
        val validFiles = ArrayList<File>()
        // Only paths accepted by `isValidAudioPath` that exist as regular files under `filesDir`
        // are counted. Other recordings are skipped without error.
        for (item in files!!) {
            val audioPath = (item as RecordingMetadata).audioPath
            val audioFile = audioPath?.let { p ->
                if (!BackupArchive.isValidAudioPath(p)) return@let null
                val audioFile = File(context.filesDir, p)
                if (audioFile.isFile) audioFile else null
            }
            if (audioFile != null) validFiles.add(audioFile)
        }

        // This is the total size used for progress. For example, files of 1000 and 500 bytes give
        // 1500.
        val expectedBytes = validFiles.fold(0L) { acc, f -> acc + f.length() }
        val bytesCopied = MutableLong()

        progress.update(Status.PREPARING)
        val contentResolver: ContentResolver = context.contentResolver
        val docUri = uri
        // `openOutputStream` may return null. That becomes an `IOException` before any progress
        // past `PREPARING`.
        val streamOpt: OutputStream = contentResolver.openOutputStream(docUri, "w")
            ?: throw IOException("Destination inaccessible en écriture.")

        try {
            // An already buffered stream is used as is, which avoids a second 8192-byte buffer
            // layer.
            val writer = ExportStream.open(
                if (streamOpt is BufferedOutputStream) streamOpt else BufferedOutputStream(streamOpt, 8192),
                buffer
            )
            progress.update(Status.TRANSFERRING)
            BackupArchive.write(
                writer,
                batch,
                Downloader(context, 1),
                OnProgress(bytesCopied, progress, expectedBytes)
            )
            progress.update(Status.FINISHING)
        } catch (e: Exception) {
            try {
                streamOpt.close()
            } catch (t: Throwable) {
            }
            try {
                DocumentsContract.deleteDocument(context.contentResolver, docUri)
            } catch (t: Throwable) {
            }
            throw e
        }
        return Unit.INSTANCE
    }
}

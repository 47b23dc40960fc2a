/*
 * Writes a backup of all recordings, notes and settings, with the audio files they reference, to a
 * document the user picked. The data goes into an ImportBatch, the audio files are sized to give a
 * byte total, and BackupArchive.write streams everything through an ExportStream while OnProgress
 * reports copied bytes against that total. progress sees PREPARING, TRANSFERRING and FINISHING in
 * that order. If the write fails after the destination opens, the partial document is closed and
 * deleted before the error is rethrown.
 */
package unnamed

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream

suspend fun exportBackup(
    repository: NoteRepository,
    name: String?,
    progress: ProgressListener,
    context: Context,
    uri: Uri,
    buffer: CharArray,
) {
    // Recordings, notes and settings are loaded in turn.
    val files = repository.getRecordings(false)
    val notes = repository.getMarkers()
    val settings = repository.getSettings()
        // The export time is captured once and stored in the batch.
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
        for (item in files!!) {
            val audioPath = (item as RecordingMetadata).audioPath
            // A recording adds no file when its path is null, fails isValidAudioPath, or does not
            // name an existing regular file under filesDir.
            val audioFile = audioPath?.let { p ->
                if (!BackupArchive.isValidAudioPath(p)) return@let null
                val audioFile = File(context.filesDir, p)
                if (audioFile.isFile) audioFile else null
            }
            if (audioFile != null) validFiles.add(audioFile)
        }

        // Total used as the progress denominator: files of 1000 and 2500 bytes give 3500.
        val expectedBytes = validFiles.fold(0L) { acc, f -> acc + f.length() }
        val bytesCopied = MutableLong()

        progress.update(Status.PREPARING)
        val contentResolver: ContentResolver = context.contentResolver
        val docUri = uri
        // Opened in write mode; a null stream from the resolver becomes an IOException before any
        // progress past PREPARING.
        val streamOpt: OutputStream = contentResolver.openOutputStream(docUri, "w")
            ?: throw IOException("Destination inaccessible en écriture.")

        try {
            // The stream is wrapped in an 8192-byte buffer unless it is already a
            // BufferedOutputStream.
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
            // Cleanup errors are swallowed so that the original exception is the one rethrown.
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
}

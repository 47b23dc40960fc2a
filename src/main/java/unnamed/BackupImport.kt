package unnamed

import android.content.Context
import android.net.Uri
import fr.dorlaren.carnetvocal.work.TranscribeWorker
import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads a backup with its passphrase and stores it: audio entries are written next to their place
 * as ".import" files, then SchemaMigration.importPendingFiles keeps the new notes (moving their
 * audio in), merges markers and settings, and drops the rest. Pending notes get transcribed.
 */
suspend fun importBackup(context: Context, repository: NoteRepository, uri: Uri, passphrase: CharArray): ImportResult {
    val extracted = ArrayList<File>()
    try {
        val batch = withContext(Dispatchers.IO) {
            try {
                val input = context.contentResolver.openInputStream(uri) ?: throw IOException("Fichier illisible.")
                ArchiveSource(BufferedInputStream(input, 8192), passphrase).use { source ->
                    BackupArchive.read(source, ZoneId.systemDefault()) { name, stream ->
                        val file = File(context.filesDir, "$name.import")
                        file.parentFile?.mkdirs()
                        extracted.add(file)
                        file.outputStream().use { stream.copyTo(it, 65536) }
                    }
                }
            } catch (e: IOException) {
                // A tag failure comes wrapped; anything else unreadable is no (complete) backup.
                throw e.cause as? ProcessingException ?: InvalidBackupException().apply { initCause(e) }
            } catch (e: IllegalArgumentException) {
                throw ProcessingException("Sauvegarde illisible : ${e.message}", e)
            }
        }
        val result = SchemaMigration.VERSION_1.importPendingFiles(context, repository, batch, extracted)
        if (result.hasPending) {
            TranscribeWorker.enqueue(context)
        }
        return result
    } finally {
        extracted.forEach { it.delete() }
    }
}

package unnamed

import androidx.room.withTransaction
import fr.dorlaren.carnetvocal.data.AppDb
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Single entry point for notes, markers and the stored reading state in [AppDb].
 */
class NoteRepository(private val db: AppDb, private val file: File)
{
    private val ioDispatcher: CoroutineContext = Dispatchers.IO

    // ------------------------------------------------------------------ //
    //  Markers
    // ------------------------------------------------------------------ //

    suspend fun listMarkers(): List<NoteViewModel> =
        db.noteDao().ListMarkersAsc().map { markerEntry ->
            NoteViewModel(
                id = markerEntry.id,
                timeMs = markerEntry.timeMs,
                label = markerEntry.label,
                colorArgb = markerEntry.colorArgb
            )
        }

    // ------------------------------------------------------------------ //
    //  Notes
    // ------------------------------------------------------------------ //

    suspend fun loadNotes(includeText: Boolean): List<NoteRecord> =
        if (includeText) db.settingsDao().LoadPendingNotices().map { it.toNote() }
        else db.settingsDao().FetchNoticesRel().map { it.toNote() }

    /**
     * Succeeds unless the insert reports row id -1, which Room returns when no row was written.
     */
    suspend fun insertNote(w: NoteRecord): Boolean =
        db.settingsDao().RegisterNotice(w.toNoteEntity()) != -1L

    suspend fun updateNote(s: String, h: DownloadStatus) {
        db.settingsDao().AdvanceNoteStatus(s, h)
    }

    suspend fun findNote(id: String): NoteRecord? =
        db.settingsDao().GetNote(id)?.toNote()

    /**
     * With no stored state this yields a default ReadingState instead of null.
     */
    suspend fun loadSummary(): ReadingState = db.markerDao().NextPendingTxn()?.let {
        ReadingState(
            pageIndex = it.pageIndex,
            lastPage = it.lastPage,
            pageCount = it.pageCount,
            readingMs = it.readingMs
        )
    } ?: ReadingState()

    /**
     * Deletes the note's audio file, then the note row. Does nothing if the note is missing.
     */
    suspend fun deleteNote(id: String) {
        // A missing note returns here before any file is touched.
        val entity = db.settingsDao().GetNote(id) ?: return
        // The audio goes first, while its path is still readable from the row; if the row delete
        // then fails, the file is already gone.
        cleanupAudio(entity.audioPath)
        db.settingsDao().DeleteNote(id)
    }

    suspend fun cleanupAudio(path: String?) {
        // A null path means there is no audio, so nothing is deleted.
        if (path != null)
        // File checks and deletes block, so they run on the IO dispatcher. A missing file is
        // skipped and the delete result is ignored.
        withContext(ioDispatcher) {
            val audio = File(path)
            if (audio.exists()) audio.delete()
        }
    }

    /**
     * Removes the audio and the row of every note whose createdAt lies before [cutoff].
     * Returns the number of notes removed.
     */
    suspend fun purgeOlderThan(cutoff: Long): Int {
        // The date is checked again here, so a note with a null createdAt is never purged,
        // whatever the query returns.
        val toPurge = db.settingsDao().GetNotesBefore(cutoff).map { it.toNote() }.filter { note ->
            val created = note.createdAt
            created != null && created < cutoff
        }
        // Each note is removed separately, outside a transaction. A failure partway leaves the
        // earlier notes already deleted.
        toPurge.forEach {
            cleanupAudio(it.audioPath)
            db.settingsDao().RemoveNote(it.id)
        }
        // This counts the notes selected, not the deletes confirmed.
        return toPurge.size
    }

    /** Stores the value read from the markers table as pageCount when it differs. */
    suspend fun reconcileTotals() {
        val actualMarkers = db.noteDao().CountChapterGroups()
        val summary = loadSummary()
        val recorded = summary.pageCount
        // When the counts match, no write happens.
        if (actualMarkers == recorded) return

        // Only pageCount is replaced, and the other reading fields are kept. The read and this
        // write are not in one transaction.
        db.markerDao().SaveState(summary.copy(pageCount = actualMarkers).toStateEntity())
    }

    /** Runs [block] inside a database transaction. */
    suspend fun <T> runInTransaction(block: suspend AppDb.() -> T): T =
        db.withTransaction { db.block() }

    // ------------------------------------------------------------------ //
    //  Reactive flows
    // ------------------------------------------------------------------ //

    fun observeAll(): Flow<Any> {
        val notes = db.settingsDao().ObserveNotices()
        val markers = db.noteDao().ObserveChapterMarkers()
        // combine emits only after both flows have emitted once. Equal pairs are then dropped.
        return notes.combine(markers) { noteRows, markerRows -> noteRows to markerRows }
            .distinctUntilChanged()
    }

    fun observeNotes(s: String): Flow<List<NoteRecord>> {
        return db.settingsDao().ObserveNoticesFor(s)
            .map { rows -> rows.map { it.toNote() } }
            .distinctUntilChanged()
    }

    suspend fun loadNotesByType(i: Int): List<NoteRecord> = db.settingsDao().ScheduleRecalcByKind(i).map { it.toNote() }
}

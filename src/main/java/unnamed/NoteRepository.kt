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
 * Single entry point for notes, markers and the settings row in [AppDb].
 */
class NoteRepository(val db: AppDb, val directory: File)
{
    val dispatcher: CoroutineContext = Dispatchers.IO

    // ------------------------------------------------------------------ //
    //  Markers
    // ------------------------------------------------------------------ //

    suspend fun getMarkers(): List<Marker> =
        db.noteDao().ListMarkersAsc().map { markerEntry ->
            Marker(
                id = markerEntry.id,
                at = markerEntry.at,
                label = markerEntry.label,
                kind = markerEntry.kind
            )
        }

    // ------------------------------------------------------------------ //
    //  Notes
    // ------------------------------------------------------------------ //

    suspend fun getRecordings(includeDeleted: Boolean): List<NoteRecord> =
        if (includeDeleted) db.settingsDao().GetAllNotes()
        else db.settingsDao().GetLiveNotes()

    /**
     * Succeeds unless the insert reports row id -1, which Room returns when no row was written.
     */
    suspend fun insertNote(w: NoteRecord): Boolean =
        db.settingsDao().InsertNote(w) != -1L

    suspend fun updateStatus(s: String, h: DownloadStatus) {
        db.settingsDao().AdvanceNoteStatus(s, h)
    }

    suspend fun getNote(id: String): NoteRecord? =
        db.settingsDao().GetNote(id)

    /**
     * With no stored row this yields the default settings instead of null.
     */
    suspend fun getSettings(): AppSettings = db.markerDao().GetSettings() ?: AppSettings()

    suspend fun loadSettings(): AppSettings = getSettings()

    /** Applies [update] to the stored settings (or the defaults) and stores the result. */
    suspend fun updateSettings(update: (AppSettings) -> AppSettings) {
        runInTransaction { markerDao().SaveState(update(getSettings())) }
    }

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
        withContext(dispatcher) {
            val audio = File(directory, path)
            if (audio.exists()) audio.delete()
        }
    }

    /**
     * Deletes the note's audio file and clears its path in the row. Does nothing if the note is
     * missing.
     */
    suspend fun deleteAudio(id: String) {
        val entity = db.settingsDao().GetNote(id) ?: return
        cleanupAudio(entity.audioPath)
        db.settingsDao().updateNote(entity.copy(audioPath = null))
    }

    /**
     * Hands a note back to the transcription: PENDING with its attempts cleared, so the worker
     * takes it again. Does nothing if the note is missing.
     */
    suspend fun retryTranscription(id: String) {
        val entity = db.settingsDao().GetNote(id) ?: return
        db.settingsDao().updateNote(entity.copy(status = DownloadStatus.PENDING, attempts = 0))
    }

    /** Counts this attempt on the note and returns the stored count. */
    suspend fun incrementAttempts(id: String): Int {
        db.settingsDao().IncrementAttempts(id)
        return db.settingsDao().GetAttempts(id) ?: 0
    }

    /** Stores a transcription result; a blank or null text marks the note EMPTY. */
    suspend fun saveTranscript(id: String, text: String?) {
        EntryStatusUpdater(0, this, id, text)()
    }

    /**
     * Stores the user's text for a note; it counts as edited when it differs from the original
     * transcript, and an EMPTY or FAILED note becomes READY.
     */
    suspend fun editTranscript(id: String, text: String?) {
        EntryStatusUpdater(1, this, id, text)()
    }

    /**
     * Removes the audio and the row of every note whose deletedAt lies before [cutoff].
     * Returns the number of notes removed.
     */
    suspend fun purgeOlderThan(cutoff: Long): Int {
        // The date is checked again here, so a note with a null deletedAt is never purged,
        // whatever the query returns.
        val toPurge = db.settingsDao().GetNotesBefore(cutoff).filter { note ->
            val created = note.deletedAt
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

    /** Stores the time of the latest consultation marker as lastConsultationAt when it differs. */
    suspend fun refresh() {
        val actualMarkers = db.noteDao().CountChapterGroups()
        val summary = getSettings()
        val recorded = summary.lastConsultationAt
        // When the counts match, no write happens.
        if (actualMarkers == recorded) return

        // Only lastConsultationAt is replaced, and the other settings are kept. The read and this
        // write are not in one transaction.
        db.markerDao().SaveState(summary.copy(lastConsultationAt = actualMarkers))
    }

    /** Stores a marker, then recomputes lastConsultationAt. */
    suspend fun store(marker: Marker) {
        LockedActionCoroutine(0, this, marker)()
    }

    /**
     * Tells whether a marker with the same id is already stored; one that is not is stored now.
     * Used by the backup import.
     */
    suspend fun existsOrInsert(marker: Marker): Boolean {
        if (db.noteDao().MarkerExists(marker.id)) return true
        db.noteDao().insertMarker(marker)
        return false
    }

    /** Removes a marker, then recomputes lastConsultationAt. */
    suspend fun remove(id: String) {
        db.noteDao().DeleteMarker(id)
        refresh()
    }

    /** Runs [block] inside a database transaction. */
    suspend fun <T> runInTransaction(block: suspend AppDb.() -> T): T =
        db.withTransaction { db.block() }

    // ------------------------------------------------------------------ //
    //  Reactive flows
    // ------------------------------------------------------------------ //

    fun observe(): Flow<Any> {
        val notes = db.settingsDao().ObserveNotes()
        val markers = db.noteDao().ObserveChapterMarkers()
        // combine emits only after both flows have emitted once. Equal pairs are then dropped.
        return notes.combine(markers) { noteRows, markerRows -> noteRows to markerRows }
            .distinctUntilChanged()
    }

    fun observeNotes(s: String): Flow<List<NoteRecord>> {
        return db.settingsDao().ObserveNote(s)
            .distinctUntilChanged()
    }

    suspend fun getPendingNotes(maxAttempts: Int): List<NoteRecord> = db.settingsDao().GetPendingNotes(maxAttempts)
}

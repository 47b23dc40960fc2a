/*
 * Declares the notes queries as callers use them. Suspend functions do one-shot reads and writes.
 * ObserveNotes and ObserveNote return Flows of note lists that callers collect. GetNote, findNote
 * and GetAttempts may return null.
 */
package unnamed

import kotlinx.coroutines.flow.Flow

/** The notes DAO as its callers see it; [TranscriptionStatusStore] is its generated body. */
interface NotesDao {
    suspend fun GetAllNotes(): List<RecordingMetadata>
    suspend fun GetLiveNotes(): List<RecordingMetadata>
    suspend fun InsertNote(note: RecordingMetadata): Long
    suspend fun AdvanceNoteStatus(id: String, status: DownloadStatus)
    suspend fun GetNote(id: String): RecordingMetadata?
    suspend fun findNote(id: String): RecordingMetadata?
    suspend fun updateNote(note: RecordingMetadata)
    suspend fun DeleteNote(id: String)
    suspend fun GetNotesBefore(cutoff: Long): List<RecordingMetadata>
    suspend fun RemoveNote(id: String)
    suspend fun IncrementAttempts(id: String)
    suspend fun GetAttempts(id: String): Int?
    suspend fun GetPendingNotes(maxAttempts: Int): List<RecordingMetadata>
    fun ObserveNotes(): Flow<List<RecordingMetadata>>
    fun ObserveNote(id: String): Flow<List<RecordingMetadata>>
}

/*
 * Rewrites one stored note's transcript and status, found by key; both modes return quietly when
 * no note matches. Mode 0 stores a fresh transcription as both original and current text. Any
 * other mode stores a user edit and records whether it differs from the original.
 */
package unnamed

class EntryStatusUpdater(
    private val mode: Int,
    private val repository: NoteRepository,
    private val key: String,
    private val value: String?,
) {
    suspend operator fun invoke() {
        when (mode) {
            0 -> {
                val dao = repository.db.settingsDao()
                val record = dao.findNote(key) ?: return
                // A blank text is stored as no text at all.
                val text = if (value == null || value.isBlank()) null else value
                // Example: a value of "  " stores null text with status EMPTY, while "ok" stores
                // "ok" with status READY; both clear the edited flag.
                val entry = record
                    .copy(
                        transcriptOriginal = text,
                        transcript = text,
                        transcriptEdited = false,
                        status = if (value != null && !value.isBlank()) DownloadStatus.READY else DownloadStatus.EMPTY,
                    )
                dao.updateNote(entry)
            }
            else -> {
                val dao = repository.db.settingsDao()
                val record = dao.findNote(key) ?: return
                val current = record
                // Statuses with ordinals 3 and 4 become READY, and every other status is kept as
                // it was.
                val status = when (current.status.ordinal) {
                    3, 4 -> DownloadStatus.READY
                    else -> current.status
                }
                // transcriptEdited goes back to false when the edit restores the original text
                // exactly.
                val entry = current.copy(
                    status = status,
                    transcript = value,
                    transcriptEdited = value != current.transcriptOriginal,
                )
                dao.updateNote(entry)
            }
        }
    }
}

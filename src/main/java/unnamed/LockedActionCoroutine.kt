/*
 * Runs one of two database actions chosen by mode. Mode 0 inserts a Marker through the note DAO
 * and then refreshes the repository. Any other mode runs a suspend block inside a Room
 * transaction.
 */
package unnamed

import androidx.room.RoomDatabase

class LockedActionCoroutine(
    private val mode: Int,
    private val receiver: Any,
    private val block: Any,
) {
    suspend operator fun invoke(): Any? {
        return when (mode) {
            0 -> {
                val repository = receiver as NoteRepository
                val entry = block as Marker
                val dao = repository.db.noteDao()
                val marker = entry
                dao.insertMarker(marker)
                repository.refresh()
                Unit
            }
            else -> {
                val retry = receiver as RoomDatabase
                val action = block as suspend () -> Any?
                retry.beginTransaction()
                // setTransactionSuccessful is reached only when action returns normally, so a
                // thrown error makes endTransaction roll the work back.
                try {
                    val result = action()
                    retry.setTransactionSuccessful()
                    result
                } finally {
                    retry.endTransaction()
                }
            }
        }
    }
}

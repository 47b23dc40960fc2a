/*
 * Reads and writes rows of the markers table through Room. Writes run through performSuspending as
 * writable transactions, and the insert adapter binds a Marker's four fields in column order. The
 * kind is stored as its enum name by kindToString and read back by stringToKind. Three of the
 * queries pass a TaskDispatcher built with a number as their block and cast the untyped result.
 * ObserveChapterMarkers watches the markers table, so it emits again after any write to that
 * table.
 */
package unnamed

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow

/** Markers DAO (`AppDb.noteDao()`), in the shape of Room's generated code. */
@Suppress("UNCHECKED_CAST")
class MarkerDao(__db: RoomDatabase) {
    @JvmField
    val db: RoomDatabase = __db

    private val __insertAdapterOfMarker: EntityInsertAdapter<Marker> =
        object : EntityInsertAdapter<Marker>() {
            // With OR ABORT, a row that breaks a table constraint makes the statement fail and the
            // insert throw. The existing row is not replaced.
            override fun createQuery(): String =
                "INSERT OR ABORT INTO `markers` (`id`,`at`,`kind`,`label`) VALUES (?,?,?,?)"

            // Indices are 1-based and follow the column list of createQuery: id, at, kind, label.
            // A null label is stored as SQL NULL.
            override fun bind(statement: SQLiteStatement, entity: Marker) {
                statement.bindText(1, entity.id)
                statement.bindLong(2, entity.at)
                statement.bindText(3, kindToString(entity.kind))
                val label = entity.label
                if (label == null) statement.bindNull(4) else statement.bindText(4, label)
            }
        }

    suspend fun insertMarker(marker: Marker): Unit = performSuspending(db, false, true) { _connection ->
        __insertAdapterOfMarker.insert(_connection, marker)
    }

    suspend fun ListMarkersAsc(): List<Marker> =
        performSuspending(db, true, false, TaskDispatcher(9)) as List<Marker>

    fun ObserveChapterMarkers(): Flow<List<Marker>> =
        createFlow(db, false, arrayOf("markers"), TaskDispatcher(11)) as Flow<List<Marker>>

    suspend fun CountChapterGroups(): Long? =
        performSuspending(db, true, false, TaskDispatcher(10)) as Long?

    suspend fun DeleteMarker(id: String): Unit = performSuspending(db, false, true) { _connection ->
        val _stmt = _connection.prepare("DELETE FROM markers WHERE id = ?")
        try {
            _stmt.bindText(1, id)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    suspend fun MarkerExists(id: String): Boolean = performSuspending(db, true, false) { _connection ->
        val _stmt = _connection.prepare("SELECT EXISTS(SELECT 1 FROM markers WHERE id = ?)")
        try {
            _stmt.bindText(1, id)
            // EXISTS always yields one row holding 0 or 1, so a nonzero value means the id is
            // present.
            _stmt.step() && _stmt.getLong(0) != 0L
        } finally {
            _stmt.close()
        }
    }

    companion object {
        @JvmStatic
        fun kindToString(kind: MarkerKind): String = when (kind) {
            MarkerKind.CONSULTATION -> "CONSULTATION"
        }

        @JvmStatic
        fun stringToKind(value: String): MarkerKind = when (value) {
            "CONSULTATION" -> MarkerKind.CONSULTATION
            else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: $value")
        }
    }
}

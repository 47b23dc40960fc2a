package unnamed

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow

/** Settings DAO (`AppDb.markerDao()`): the single row of `settings`, in Room's generated shape. */
@Suppress("UNCHECKED_CAST")
class SettingsDao(__db: RoomDatabase) {
    @JvmField
    val db: RoomDatabase = __db

    private val __upsertAdapterOfAppSettings: EntityInsertAdapter<AppSettings> =
        object : EntityInsertAdapter<AppSettings>() {
            override fun createQuery(): String =
                "INSERT OR REPLACE INTO `settings` (`id`,`keepAudio`,`whisperTier`,`lastConsultationAt`,`onboardingDone`) VALUES (?,?,?,?,?)"

            override fun bind(statement: SQLiteStatement, entity: AppSettings) {
                statement.bindLong(1, entity.id.toLong())
                statement.bindLong(2, if (entity.keepAudio) 1L else 0L)
                statement.bindText(3, entity.whisperTier)
                val lastConsultationAt = entity.lastConsultationAt
                if (lastConsultationAt == null) statement.bindNull(4) else statement.bindLong(4, lastConsultationAt)
                statement.bindLong(5, if (entity.onboardingDone) 1L else 0L)
            }
        }

    suspend fun GetSettings(): AppSettings? =
        performSuspending(db, true, false, TaskDispatcher(25)) as AppSettings?

    suspend fun SaveState(settings: AppSettings): Unit = performSuspending(db, false, true) { _connection ->
        __upsertAdapterOfAppSettings.insert(_connection, settings)
    }

    fun ObserveState(): Flow<AppSettings?> =
        createFlow(db, false, arrayOf("settings"), TaskDispatcher(26)) as Flow<AppSettings?>
}

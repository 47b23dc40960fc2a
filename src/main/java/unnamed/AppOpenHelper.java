/*
 * Room open delegate for the app database at schema version 1. createAllTables builds the notes,
 * markers and settings tables plus Room's master table, and dropAllTables removes the three data
 * tables. onValidateSchema compares each table on disk with its expected columns. The identity
 * hash passed to the superclass is the same value written into room_master_table, so the stored
 * and expected hashes agree for a database created here. onOpen hands the connection to the
 * database's invalidation tracker; onCreate and onPostMigrate do nothing.
 */
package unnamed;

import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import fr.dorlaren.carnetvocal.data.AppDb_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Open delegate of {@link AppDb_Impl}: creates, drops and validates the tables notes, markers and
 * settings of schema version 1.
 */
public final class AppOpenHelper extends RoomOpenDelegate {
    public final AppDb_Impl database;

    public AppOpenHelper(AppDb_Impl database) {
        // Passes version 1, then the identity hash and the legacy identity hash, which here are
        // the same string; it must match the value that createAllTables writes into
        // room_master_table.
        super(1, "17a9182f0560ecf731607f769fda2ce9", "17a9182f0560ecf731607f769fda2ce9");
        this.database = database;
    }

    @Override
    public final void createAllTables(SQLiteConnection connection) {
        // Every column is NOT NULL except audioPath, transcript, transcriptOriginal and deletedAt;
        // transcriptEdited, a boolean on the entity, is stored as INTEGER, and id is a TEXT
        // primary key.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `notes` (`id` TEXT NOT NULL, `recordedAt` INTEGER NOT NULL, `zoneId` TEXT NOT NULL, `durationMs` INTEGER NOT NULL, `audioPath` TEXT, `transcript` TEXT, `transcriptOriginal` TEXT, `transcriptEdited` INTEGER NOT NULL, `status` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `deletedAt` INTEGER, PRIMARY KEY(`id`))");
        // Markers have a required TEXT id, INTEGER at and TEXT kind, and an optional label.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `markers` (`id` TEXT NOT NULL, `at` INTEGER NOT NULL, `kind` TEXT NOT NULL, `label` TEXT, PRIMARY KEY(`id`))");
        // Matches AppSettings: the booleans keepAudio and onboardingDone are stored as INTEGER,
        // and lastConsultationAt is the only nullable column.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `settings` (`id` INTEGER NOT NULL, `keepAudio` INTEGER NOT NULL, `whisperTier` TEXT NOT NULL, `lastConsultationAt` INTEGER, `onboardingDone` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the identity hash; INSERT OR REPLACE keeps a single row there even if
        // this runs again.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '17a9182f0560ecf731607f769fda2ce9')");
    }

    @Override
    public final void dropAllTables(SQLiteConnection connection) {
        // Only the three data tables are dropped; room_master_table is left in place.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `notes`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `markers`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `settings`");
    }

    @Override
    public final void onCreate(SQLiteConnection connection) {
    }

    @Override
    public final void onOpen(SQLiteConnection connection) {
        // Lets the database start its invalidation tracker on the opened connection, which is how
        // it learns when these tables change.
        AppDb_Impl.access$internalInitInvalidationTracker(this.database, connection);
    }

    @Override
    public final void onPreMigrate(SQLiteConnection connection) {
        // Drops Room's full-text-search sync triggers before a migration; none of the three tables
        // here is a full-text table.
        DBUtil.dropFtsSyncTriggers(connection);
    }

    @Override
    public final void onPostMigrate(SQLiteConnection connection) {
    }

    @Override
    public final RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
        // Builds the expected notes schema: each Column takes a name, SQL type, not-null flag,
        // primary-key position (1 for id, 0 otherwise), no default value, and its origin.
        Map<String, TableInfo.Column> notesColumns = new HashMap<>(11);
        notesColumns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        notesColumns.put("recordedAt", new TableInfo.Column("recordedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        notesColumns.put("zoneId", new TableInfo.Column("zoneId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        notesColumns.put("durationMs", new TableInfo.Column("durationMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        notesColumns.put("audioPath", new TableInfo.Column("audioPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        notesColumns.put("transcript", new TableInfo.Column("transcript", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        notesColumns.put("transcriptOriginal", new TableInfo.Column("transcriptOriginal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        notesColumns.put("transcriptEdited", new TableInfo.Column("transcriptEdited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        notesColumns.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        notesColumns.put("attempts", new TableInfo.Column("attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        notesColumns.put("deletedAt", new TableInfo.Column("deletedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // These empty sets mean the notes table is expected to have no foreign keys and no
        // indices.
        Set<TableInfo.ForeignKey> notesForeignKeys = new HashSet<>(0);
        Set<TableInfo.Index> notesIndices = new HashSet<>(0);
        TableInfo notesInfo = new TableInfo("notes", notesColumns, notesForeignKeys, notesIndices);
        // Reads the table's actual columns, keys and indices from the open connection for
        // comparison.
        TableInfo notesExisting = TableInfo.read(connection, "notes");
        // Validation stops at the first table that differs, and the message names the table and
        // its entity class with the expected and found descriptions; later tables are not checked.
        if (!notesInfo.equals(notesExisting)) {
            return new RoomOpenDelegate.ValidationResult(false, "notes(unnamed.RecordingMetadata).\n Expected:\n" + notesInfo + "\n Found:\n" + notesExisting);
        }
        Map<String, TableInfo.Column> markersColumns = new HashMap<>(4);
        markersColumns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        markersColumns.put("at", new TableInfo.Column("at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        markersColumns.put("kind", new TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        markersColumns.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        Set<TableInfo.ForeignKey> markersForeignKeys = new HashSet<>(0);
        Set<TableInfo.Index> markersIndices = new HashSet<>(0);
        TableInfo markersInfo = new TableInfo("markers", markersColumns, markersForeignKeys, markersIndices);
        TableInfo markersExisting = TableInfo.read(connection, "markers");
        if (!markersInfo.equals(markersExisting)) {
            return new RoomOpenDelegate.ValidationResult(false, "markers(unnamed.Marker).\n Expected:\n" + markersInfo + "\n Found:\n" + markersExisting);
        }
        Map<String, TableInfo.Column> settingsColumns = new HashMap<>(5);
        settingsColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        settingsColumns.put("keepAudio", new TableInfo.Column("keepAudio", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        settingsColumns.put("whisperTier", new TableInfo.Column("whisperTier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        settingsColumns.put("lastConsultationAt", new TableInfo.Column("lastConsultationAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        settingsColumns.put("onboardingDone", new TableInfo.Column("onboardingDone", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        Set<TableInfo.ForeignKey> settingsForeignKeys = new HashSet<>(0);
        Set<TableInfo.Index> settingsIndices = new HashSet<>(0);
        TableInfo settingsInfo = new TableInfo("settings", settingsColumns, settingsForeignKeys, settingsIndices);
        TableInfo settingsExisting = TableInfo.read(connection, "settings");
        if (!settingsInfo.equals(settingsExisting)) {
            return new RoomOpenDelegate.ValidationResult(false, "settings(unnamed.AppSettings).\n Expected:\n" + settingsInfo + "\n Found:\n" + settingsExisting);
        }
        // Reached only when all three tables match.
        return new RoomOpenDelegate.ValidationResult(true, null);
    }
}

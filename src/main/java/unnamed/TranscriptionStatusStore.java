/*
 * Implements NotesDao on a Room database. Each operation is wrapped in DBUtil.performSuspending,
 * marked read-only for queries and run in a transaction for writes. The observe methods return
 * FlowUtil flows that query again whenever the notes table changes. The status enum is stored as
 * text through statusToString and stringToStatus.
 */
package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import java.util.List;

/** Notes DAO ({@code AppDb.settingsDao()}), in the shape of Room's generated code. */
public final class TranscriptionStatusStore implements NotesDao {

    public final RoomDatabase database;
    /**
     * Used by InsertNote to insert a note and return its row id.
     */
    public final QueryFactory queryFactory;
    /**
     * Used by updateNote to write changes to an existing note.
     */
    public final QueryHelper queryHelper;

    public TranscriptionStatusStore(RoomDatabase database) {
        this.database = database;
        this.queryFactory = new QueryFactory(2, this);
        this.queryHelper = new QueryHelper(1, this);
    }

    /** The database this DAO runs on. */
    public final RoomDatabase getDb() {
        return this.database;
    }

    /**
     * The single lookup behind both GetNote and findNote: a read-only QueryTask, code 4, keyed by
     * the id.
     */
    public final Object load(String str, Continuation continuationCallback) {
        QueryTask queryTask = new QueryTask(str, this, 4);
        return DBUtil.performSuspending(this.database, true, false, queryTask, continuationCallback);
    }

    @Override
    public final Object GetNote(String id, Continuation<? super RecordingMetadata> continuation) {
        return load(id, continuation);
    }

    @Override
    public final Object findNote(String id, Continuation<? super RecordingMetadata> continuation) {
        return load(id, continuation);
    }

    @Override
    public final Object GetAllNotes(Continuation<? super List<RecordingMetadata>> continuation) {
        return DBUtil.performSuspending(this.database, true, false, new TaskDispatcher(15), (Continuation) continuation);
    }

    @Override
    public final Object GetLiveNotes(Continuation<? super List<RecordingMetadata>> continuation) {
        return DBUtil.performSuspending(this.database, true, false, new TaskDispatcher(14), (Continuation) continuation);
    }

    @Override
    public final Flow<List<RecordingMetadata>> ObserveNotes() {
        // Runs TaskDispatcher code 16 each time the notes table is invalidated and emits the new
        // list.
        return (Flow) FlowUtil.createFlow(this.database, false, new String[]{"notes"}, new TaskDispatcher(16));
    }

    @Override
    public final Object InsertNote(RecordingMetadata note, Continuation<? super Long> continuation) {
        return DBUtil.performSuspending(this.database, false, true, (connection) -> {
            // The continuation receives the id from insertAndReturnId.
            return this.queryFactory.insertAndReturnId(connection, note);
        }, continuation);
    }

    @Override
    public final Object updateNote(RecordingMetadata note, Continuation<? super Unit> continuation) {
        return DBUtil.performSuspending(this.database, false, true, (connection) -> {
            this.queryHelper.handle(connection, note);
            return Unit.INSTANCE;
        }, continuation);
    }

    @Override
    public final Object AdvanceNoteStatus(String id, DownloadStatus status, Continuation<? super Unit> continuation) {
        return DBUtil.performSuspending(this.database, false, true, (connection) -> {
            // The status is stored as its text name, so the column holds strings such as READY.
            SQLiteStatement statement = connection.prepare("UPDATE notes SET status = ? WHERE id = ?");
            try {
                statement.bindText(1, statusToString(status));
                statement.bindText(2, id);
                statement.step();
            } finally {
                // The statement is closed even when step throws.
                statement.close();
            }
            return Unit.INSTANCE;
        }, continuation);
    }

    @Override
    public final Object DeleteNote(String id, Continuation<? super Unit> continuation) {
        // An alias of RemoveNote: it deletes the row and does not set deletedAt.
        return RemoveNote(id, continuation);
    }

    @Override
    public final Object RemoveNote(String id, Continuation<? super Unit> continuation) {
        return DBUtil.performSuspending(this.database, false, true, (connection) -> {
            SQLiteStatement statement = connection.prepare("DELETE FROM notes WHERE id = ?");
            try {
                statement.bindText(1, id);
                statement.step();
            } finally {
                statement.close();
            }
            return Unit.INSTANCE;
        }, continuation);
    }

    @Override
    public final Object GetNotesBefore(long cutoff, Continuation<? super List<RecordingMetadata>> continuation) {
        return DBUtil.performSuspending(this.database, true, false, (connection) -> {
            // Returns only soft-deleted notes whose deletedAt is before the cutoff, oldest
            // recordedAt first, with id breaking ties.
            SQLiteStatement statement = connection.prepare("SELECT * FROM notes WHERE deletedAt IS NOT NULL AND deletedAt < ? ORDER BY recordedAt ASC, id ASC");
            statement.bindLong(1, cutoff);
            return NoteRows.readNotes(statement);
        }, continuation);
    }

    @Override
    public final Object GetPendingNotes(int maxAttempts, Continuation<? super List<RecordingMetadata>> continuation) {
        return DBUtil.performSuspending(this.database, true, false, (connection) -> {
            // Returns non-deleted PENDING notes below the attempt limit. Example: maxAttempts 3
            // keeps notes with 0, 1 or 2 attempts.
            SQLiteStatement statement = connection.prepare("SELECT * FROM notes WHERE deletedAt IS NULL AND status = ? AND attempts < ? ORDER BY recordedAt ASC, id ASC");
            statement.bindText(1, statusToString(DownloadStatus.PENDING));
            statement.bindLong(2, maxAttempts);
            return NoteRows.readNotes(statement);
        }, continuation);
    }

    @Override
    public final Object IncrementAttempts(String id, Continuation<? super Unit> continuation) {
        return DBUtil.performSuspending(this.database, false, true, (connection) -> {
            // The increment happens in SQL, so the count is never read back first. An unknown id
            // changes no row.
            SQLiteStatement statement = connection.prepare("UPDATE notes SET attempts = attempts + 1 WHERE id = ?");
            try {
                statement.bindText(1, id);
                statement.step();
            } finally {
                statement.close();
            }
            return Unit.INSTANCE;
        }, continuation);
    }

    @Override
    public final Object GetAttempts(String id, Continuation<? super Integer> continuation) {
        return DBUtil.performSuspending(this.database, true, false, (connection) -> {
            SQLiteStatement statement = connection.prepare("SELECT attempts FROM notes WHERE id = ?");
            try {
                statement.bindText(1, id);
                // Null means no matching row or a NULL attempts column; the long value is narrowed
                // to int.
                return statement.step() && !statement.isNull(0) ? Integer.valueOf((int) statement.getLong(0)) : null;
            } finally {
                statement.close();
            }
        }, continuation);
    }

    @Override
    public final Flow<List<RecordingMetadata>> ObserveNote(String id) {
        // Emits the list of rows whose id matches, queried again on every change to the notes
        // table.
        return FlowUtil.createFlow(this.database, false, new String[]{"notes"}, (connection) -> {
            SQLiteStatement statement = connection.prepare("SELECT * FROM notes WHERE id = ?");
            statement.bindText(1, id);
            return NoteRows.readNotes(statement);
        });
    }

    public static String statusToString(DownloadStatus status) {
        // The mapping goes by ordinal, so it depends on the declaration order of DownloadStatus;
        // reordering the constants changes the stored text. A null status throws
        // NullPointerException from ordinal().
        switch(status.ordinal()) {
            case 0:
                return "PENDING";
            case 1:
                return "TRANSCRIBING";
            case 2:
                return "READY";
            case 3:
                return "EMPTY";
            case 4:
                return "FAILED";
        }
        // Ordinals outside 0..4 are reported, and null is returned.
        ErrorReporter.reportUnknownStatus();
        return null;
    }

    public static DownloadStatus stringToStatus(String value) {
        // The match is exact and case-sensitive, the inverse of statusToString. A null value
        // throws NullPointerException at the switch.
        switch(value) {
            case "PENDING":
                return DownloadStatus.PENDING;
            case "EMPTY":
                return DownloadStatus.EMPTY;
            case "READY":
                return DownloadStatus.READY;
            case "TRANSCRIBING":
                return DownloadStatus.TRANSCRIBING;
            case "FAILED":
                return DownloadStatus.FAILED;
        }
        // Unknown text is reported, and null is returned instead of a status.
        ErrorReporter.reportInvalidValue("Can\'t convert value to enum, unknown value: " + value);
        return null;
    }
}

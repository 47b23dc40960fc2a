/*
 * Moves a RecordingMetadata between a SQLite statement and memory, in the column order of the
 * notes table. bindNote fills placeholders 1 to 11 of a prepared statement. readNotes finds each
 * column by name once, then builds one object per row. The nullable texts and deletedAt become SQL
 * NULL and come back as null. The edited flag is stored as 0 or 1, and the status is stored as
 * text through TranscriptionStatusStore.
 */
package unnamed;

import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/** Binds and reads the eleven columns of a notes row, in table order. */
public final class NoteRows {
    private NoteRows() {
    }

    /**
     * Placeholder numbers are 1-based and must match the column order of the prepared statement.
     * Otherwise fields land in the wrong columns.
     */
    public static void bindNote(SQLiteStatement statement, RecordingMetadata entity) {
        statement.bindText(1, entity.id);
        statement.bindLong(2, entity.recordedAt);
        statement.bindText(3, entity.zoneId);
        statement.bindLong(4, entity.durationMs);
        if (entity.audioPath == null) {
            statement.bindNull(5);
        } else {
            statement.bindText(5, entity.audioPath);
        }
        if (entity.transcript == null) {
            statement.bindNull(6);
        } else {
            statement.bindText(6, entity.transcript);
        }
        if (entity.transcriptOriginal == null) {
            statement.bindNull(7);
        } else {
            statement.bindText(7, entity.transcriptOriginal);
        }
        // True is stored as 1 and false as 0. readNotes reads any nonzero value back as true.
        statement.bindLong(8, entity.transcriptEdited ? 1L : 0L);
        // The status must round-trip: the text written here is what stringToStatus parses in
        // readNotes.
        statement.bindText(9, TranscriptionStatusStore.statusToString(entity.status));
        statement.bindLong(10, entity.attempts);
        if (entity.deletedAt == null) {
            statement.bindNull(11);
        } else {
            // deletedAt is a boxed Long, so it is unboxed only after the null check.
            statement.bindLong(11, entity.deletedAt);
        }
    }

    /** Reads every row the statement yields, then closes it. */
    public static List<RecordingMetadata> readNotes(SQLiteStatement cursor) {
        List<RecordingMetadata> notes;
        try {
            // Columns are looked up by name once, before the loop, so the query's own column order
            // does not matter.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int recordedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recordedAt");
            int zoneIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "zoneId");
            int durationMsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "durationMs");
            int audioPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "audioPath");
            int transcriptIndex = CursorUtil.getColumnIndexOrThrow(cursor, "transcript");
            int transcriptOriginalIndex = CursorUtil.getColumnIndexOrThrow(cursor, "transcriptOriginal");
            int transcriptEditedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "transcriptEdited");
            int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            int attemptsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "attempts");
            int deletedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deletedAt");
            notes = new ArrayList<>();
            // step() returns false after the last row, so an empty result gives an empty list,
            // never null.
            while (cursor.step()) {
                String id = cursor.getText(idIndex);
                long recordedAt = cursor.getLong(recordedAtIndex);
                String zoneId = cursor.getText(zoneIdIndex);
                long durationMs = cursor.getLong(durationMsIndex);
                String audioPath = cursor.isNull(audioPathIndex) ? null : cursor.getText(audioPathIndex);
                String transcript = cursor.isNull(transcriptIndex) ? null : cursor.getText(transcriptIndex);
                String transcriptOriginal = cursor.isNull(transcriptOriginalIndex) ? null : cursor.getText(transcriptOriginalIndex);
                boolean transcriptEdited = ((int) cursor.getLong(transcriptEditedIndex)) != 0;
                DownloadStatus status = TranscriptionStatusStore.stringToStatus(cursor.getText(statusIndex));
                int attempts = (int) cursor.getLong(attemptsIndex);
                // The isNull check comes first because SQLite's getLong turns NULL into 0, which
                // would read as a deletion at epoch 0.
                Long deletedAt = cursor.isNull(deletedAtIndex) ? null : Long.valueOf(cursor.getLong(deletedAtIndex));
                notes.add(new RecordingMetadata(id, recordedAt, zoneId, durationMs, audioPath, transcript, transcriptOriginal, transcriptEdited, status, attempts, deletedAt));
            }
        } finally {
            // The statement is closed even when reading a row or parsing a status throws, so
            // callers must not use it afterwards.
            cursor.close();
        }
        return notes;
    }
}

/*
 * Room update adapter for RecordingMetadata: it rewrites every column of the row whose id matches,
 * binding the eleven SET values through NoteRows.bindNote.
 */
package unnamed;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;

/** Update adapter of the notes table: every column of the row with the same id. */
public final class QueryHelper extends EntityDeleteOrUpdateAdapter<RecordingMetadata> {
    public final int kind;
    public final Object owner;

    public QueryHelper(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    protected final String createQuery() {
        // OR ABORT backs out this statement and raises an error when a constraint fails; an id
        // with no row updates nothing.
        return "UPDATE OR ABORT `notes` SET `id` = ?,`recordedAt` = ?,`zoneId` = ?,`durationMs` = ?,`audioPath` = ?,`transcript` = ?,`transcriptOriginal` = ?,`transcriptEdited` = ?,`status` = ?,`attempts` = ?,`deletedAt` = ? WHERE `id` = ?";
    }

    @Override
    protected final void bind(SQLiteStatement statement, RecordingMetadata entity) {
        NoteRows.bindNote(statement, entity);
        // Slot 12 is the WHERE id, after bindNote's eleven SET slots.
        statement.bindText(12, entity.id);
    }
}

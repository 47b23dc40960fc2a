/*
 * Room insert adapter for RecordingMetadata: Room takes the SQL from createQuery and calls bind
 * for each entity, which hands all column binding to NoteRows.bindNote.
 */
package unnamed;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

/** Insert adapter of the notes table; a note whose id is already stored is skipped. */
public final class QueryFactory extends EntityInsertAdapter<RecordingMetadata> {
    public final int kind;
    public final Object owner;

    public QueryFactory(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public QueryFactory(int kind) {
        this(kind, null);
    }

    @Override
    protected final String createQuery() {
        // Eleven placeholders in this column order; OR IGNORE skips a row that would break a
        // uniqueness or other constraint instead of failing.
        return "INSERT OR IGNORE INTO `notes` (`id`,`recordedAt`,`zoneId`,`durationMs`,`audioPath`,`transcript`,`transcriptOriginal`,`transcriptEdited`,`status`,`attempts`,`deletedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    protected final void bind(SQLiteStatement statement, RecordingMetadata entity) {
        NoteRows.bindNote(statement, entity);
    }
}

package unnamed;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** Query body of the notes DAO taking one key; kind 4 reads the note with that id, or null. */
public final class QueryTask implements Function1<SQLiteConnection, Object> {
    public final String key;
    public final Object owner;
    public final int kind;

    public QueryTask(String key, Object owner, int kind) {
        this.key = key;
        this.owner = owner;
        this.kind = kind;
    }

    public QueryTask(int kind, String key) {
        this(key, null, kind);
    }

    @Override
    public final Object invoke(SQLiteConnection connection) {
        SQLiteStatement cursor = connection.prepare("SELECT * FROM notes WHERE id = ?");
        cursor.bindText(1, this.key);
        List<RecordingMetadata> notes = NoteRows.readNotes(cursor);
        return notes.isEmpty() ? null : notes.get(0);
    }
}

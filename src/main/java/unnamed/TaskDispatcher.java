/*
 * A single Function1 whose behaviour is fixed by the variant number given at construction; invoke
 * casts its argument to the type that variant expects and returns that variant's result. Variants
 * read rows from the markers, notes, settings and SystemIdInfo tables through an SQLiteConnection,
 * reset note statuses, copy AppSettings, format map entries and timestamped entries as text,
 * extract reply text, open URL connections, or act as simple constant or no-op callbacks. Any
 * throwable raised inside a variant, checked or not, leaves invoke unchanged through
 * rethrowUnchecked. A variant outside 0–28 treats the argument as an SQLiteStatement and steps it
 * once.
 */
package unnamed;

import android.content.res.Resources;
import android.util.Log;


import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlinx.coroutines.CoroutineDispatcher;
import fr.dorlaren.carnetvocal.ui.PrepareActivity;

/**
 * Being typed Object to Object, the interface gives no help to callers: the right argument type
 * depends entirely on variant, and a wrong one fails with ClassCastException inside invoke.
 */
public final class TaskDispatcher implements Function1<Object, Object> {
    /**
     * Chooses the switch branch in invoke; both constructors set it and it never changes
     * afterwards.
     */
    public final int variant;

    public TaskDispatcher(int i) {
        this.variant = i;
    }

    /**
     * Where a case calls getClass() on its argument, that call does nothing but force a
     * NullPointerException for null input before any real work starts.
     */
    @Override
    public final Object invoke(Object obj) {
        // The try spans the whole switch, so exceptions from SQLite, openConnection's IOException
        // and the UnsupportedException of case 23 all pass through the catch below.
        try {
            int variant = this.variant;
            // Kotlin's single no-result value, returned by the cases that run only for side
            // effects or do nothing.
            Unit unit = Unit.INSTANCE;
            switch (variant) {
                // Variants 0 and 3 hand the raw object to ReplyText's two extractors and return
                // whatever they produce.
                case 0: {
                    return ReplyText.extractAnthropicText(obj);
                }
                case 1: {
                    URL url = (URL) obj;
                    url.getClass();
                    // openConnection only creates the connection object and does no network I/O;
                    // the cast succeeds for http and https URLs, while other schemes throw
                    // ClassCastException.
                    URLConnection connection = url.openConnection();
                    connection.getClass();
                    return (HttpURLConnection) connection;
                }
                // Variants 2, 20 and 21 accept an Integer or String, reject null, and otherwise do
                // nothing.
                case 2:
                    ((Integer) obj).getClass();
                    return unit;
                case 3: {
                    return ReplyText.extractOpenAiText(obj);
                }
                // Variants 4, 5, 12 and 17 differ only in the boolean and final int passed to
                // AppSettings.copy (false/13, false/14, true/14, true/7); which fields those
                // arguments select is decided inside copy.
                case 4: {
                    AppSettings clockSource = (AppSettings) obj;
                    clockSource.getClass();
                    return AppSettings.copy(clockSource, false, null, 13);
                }
                case 5: {
                    AppSettings clockSource = (AppSettings) obj;
                    clockSource.getClass();
                    return AppSettings.copy(clockSource, false, null, 14);
                }
                // Any non-null String yields FALSE.
                case 6:
                    ((String) obj).getClass();
                    return Boolean.FALSE;
                case 7: {
                    // Returns the element when it is a CoroutineDispatcher and null otherwise; a
                    // null argument also gives null because instanceof is false for null.
                    CoroutineContext.Element taskResult = (CoroutineContext.Element) obj;
                    return taskResult instanceof CoroutineDispatcher ? (CoroutineDispatcher) taskResult : null;
                }
                case 8: {
                    // Formats one map entry as "key : value"; the key must be a String or the cast
                    // fails.
                    Map.Entry entry = (Map.Entry) obj;
                    entry.getClass();
                    String key = (String) entry.getKey();
                    Object value = entry.getValue();
                    // Object[] values are expanded so their contents print: key "a" with new
                    // Object[]{1, 2} gives "a : [1, 2]". Other values are appended through
                    // String.valueOf, so null prints as "null".
                    if (value instanceof Object[]) {
                        value = Arrays.toString((Object[]) value);
                        value.getClass();
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(key);
                    stringBuilder.append(" : ");
                    stringBuilder.append(value);
                    return stringBuilder.toString();
                }
                case 9: {
                    SQLiteConnection database = (SQLiteConnection) obj;
                    database.getClass();
                    // Ordering by at and then by id keeps rows that share a timestamp in a stable
                    // order between calls.
                    SQLiteStatement cursor = database.prepare("SELECT * FROM markers ORDER BY at ASC, id ASC");
                    List markers;
                    try {
                        // Column positions are resolved by name once before the loop;
                        // getColumnIndexOrThrow fails if the result set lacks the column, before
                        // any row is read.
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int atIndex = CursorUtil.getColumnIndexOrThrow(cursor, "at");
                        int kindIndex = CursorUtil.getColumnIndexOrThrow(cursor, "kind");
                        int labelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label");
                        markers = new ArrayList<>();
                        while (cursor.step()) {
                            String id = cursor.getText(idIndex);
                            long at = cursor.getLong(atIndex);
                            MarkerKind markerKind = MarkerDao.stringToKind(cursor.getText(kindIndex));
                            // Only label is treated as nullable; id, at and kind are read
                            // directly.
                            String label = cursor.isNull(labelIndex) ? null : cursor.getText(labelIndex);
                            markers.add(new Marker(id, at, markerKind, label));
                        }
                    } finally {
                        // Closing in finally releases the statement whether the loop finishes or a
                        // row fails to map.
                        cursor.close();
                    }
                    return markers;
                }
                case 10: {
                    // Latest timestamp of a CONSULTATION marker, or null when there is none.
                    MarkerKind consultation = MarkerKind.CONSULTATION;
                    SQLiteConnection database = (SQLiteConnection) obj;
                    database.getClass();
                    SQLiteStatement cursor = database.prepare("SELECT MAX(at) FROM markers WHERE kind = ?");
                    try {
                        // Parameter indexes are 1-based, and the kind is matched against the
                        // stored string form that MarkerDao.kindToString produces.
                        cursor.bindText(1, MarkerDao.kindToString(consultation));
                        // MAX over zero matching rows still returns one row holding NULL, so the
                        // isNull test, not step(), is what yields null when no marker matches.
                        return cursor.step() && !cursor.isNull(0) ? Long.valueOf(cursor.getLong(0)) : null;
                    } finally {
                        cursor.close();
                    }
                }
                // Same query and row mapping as variant 9.
                case 11: {
                    SQLiteConnection database = (SQLiteConnection) obj;
                    database.getClass();
                    SQLiteStatement cursor = database.prepare("SELECT * FROM markers ORDER BY at ASC, id ASC");
                    List markers;
                    try {
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int atIndex = CursorUtil.getColumnIndexOrThrow(cursor, "at");
                        int kindIndex = CursorUtil.getColumnIndexOrThrow(cursor, "kind");
                        int labelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label");
                        markers = new ArrayList<>();
                        while (cursor.step()) {
                            String id = cursor.getText(idIndex);
                            long at = cursor.getLong(atIndex);
                            MarkerKind markerKind = MarkerDao.stringToKind(cursor.getText(kindIndex));
                            String label = cursor.isNull(labelIndex) ? null : cursor.getText(labelIndex);
                            markers.add(new Marker(id, at, markerKind, label));
                        }
                    } finally {
                        cursor.close();
                    }
                    return markers;
                }
                // Like variant 5 but with the boolean set to true.
                case 12:
                    return AppSettings.copy((AppSettings) obj, true, null, 14);
                // Puts every note whose status is TRANSCRIBING back to PENDING with a single
                // UPDATE; notes in any other status are left as they are.
                case 13: {
                    DownloadStatus pending = DownloadStatus.PENDING;
                    DownloadStatus transcribing = DownloadStatus.TRANSCRIBING;
                    SQLiteConnection database = (SQLiteConnection) obj;
                    database.getClass();
                    SQLiteStatement cursor = database.prepare("UPDATE notes SET status = ? WHERE status = ?");
                    try {
                        // Bind order matters: the first placeholder is the new status and the
                        // second the one being matched, so swapping them would turn PENDING notes
                        // into TRANSCRIBING ones.
                        cursor.bindText(1, TranscriptionStatusStore.statusToString(pending));
                        cursor.bindText(2, TranscriptionStatusStore.statusToString(transcribing));
                        // One step() executes the UPDATE; it produces no rows and the affected
                        // count is not reported.
                        cursor.step();
                    } finally {
                        cursor.close();
                    }
                    return unit;
                }
                // Loads notes whose deletedAt is NULL, oldest recordedAt first with id as
                // tie-break, mapping each row to RecordingMetadata.
                case 14: {
                    SQLiteConnection database = (SQLiteConnection) obj;
                    database.getClass();
                    SQLiteStatement cursor = database.prepare("SELECT * FROM notes WHERE deletedAt IS NULL ORDER BY recordedAt ASC, id ASC");
                    List notes;
                    try {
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
                        while (cursor.step()) {
                            String id = cursor.getText(idIndex);
                            long recordedAt = cursor.getLong(recordedAtIndex);
                            String zoneId = cursor.getText(zoneIdIndex);
                            long durationMs = cursor.getLong(durationMsIndex);
                            // audioPath, transcript, transcriptOriginal and deletedAt are nullable
                            // and go through isNull; id, zoneId and status are read directly.
                            String audioPath = cursor.isNull(audioPathIndex) ? null : cursor.getText(audioPathIndex);
                            String transcript = cursor.isNull(transcriptIndex) ? null : cursor.getText(transcriptIndex);
                            String transcriptOriginal = cursor.isNull(transcriptOriginalIndex) ? null : cursor.getText(transcriptOriginalIndex);
                            // Booleans are stored as integers: 0 reads as false and any other
                            // value, such as 1, as true.
                            boolean transcriptEdited = ((int) cursor.getLong(transcriptEditedIndex)) != 0;
                            // The status string is turned back into a DownloadStatus by
                            // TranscriptionStatusStore, the counterpart of statusToString in
                            // variant 13.
                            DownloadStatus status = TranscriptionStatusStore.stringToStatus(cursor.getText(statusIndex));
                            int attempts = (int) cursor.getLong(attemptsIndex);
                            Long deletedAt = cursor.isNull(deletedAtIndex) ? null : Long.valueOf(cursor.getLong(deletedAtIndex));
                            notes.add(new RecordingMetadata(id, recordedAt, zoneId, durationMs, audioPath, transcript, transcriptOriginal, transcriptEdited, status, attempts, deletedAt));
                        }
                    } finally {
                        cursor.close();
                    }
                    return notes;
                }
                // Same mapping as variant 14 but without the deletedAt filter, so notes with
                // deletedAt set are included and come back with it as a Long.
                case 15: {
                    SQLiteConnection database = (SQLiteConnection) obj;
                    database.getClass();
                    SQLiteStatement cursor = database.prepare("SELECT * FROM notes ORDER BY recordedAt ASC, id ASC");
                    List notes;
                    try {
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
                            Long deletedAt = cursor.isNull(deletedAtIndex) ? null : Long.valueOf(cursor.getLong(deletedAtIndex));
                            notes.add(new RecordingMetadata(id, recordedAt, zoneId, durationMs, audioPath, transcript, transcriptOriginal, transcriptEdited, status, attempts, deletedAt));
                        }
                    } finally {
                        cursor.close();
                    }
                    return notes;
                }
                // Identical query and mapping to variant 14.
                case 16: {
                    SQLiteConnection database = (SQLiteConnection) obj;
                    database.getClass();
                    SQLiteStatement cursor = database.prepare("SELECT * FROM notes WHERE deletedAt IS NULL ORDER BY recordedAt ASC, id ASC");
                    List notes;
                    try {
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
                            Long deletedAt = cursor.isNull(deletedAtIndex) ? null : Long.valueOf(cursor.getLong(deletedAtIndex));
                            notes.add(new RecordingMetadata(id, recordedAt, zoneId, durationMs, audioPath, transcript, transcriptOriginal, transcriptEdited, status, attempts, deletedAt));
                        }
                    } finally {
                        cursor.close();
                    }
                    return notes;
                }
                case 17:
                    return AppSettings.copy((AppSettings) obj, true, null, 7);
                // Renders the entry as "date, time — text" using the shared DateFormats date and
                // time formatters; a null text is appended as "null".
                case 18: {
                    TimestampedEntry timestampedEntry = (TimestampedEntry) obj;
                    timestampedEntry.getClass();
                    Locale locale = DateFormats.LOCALE;
                    String date = DateFormats.formatDate(timestampedEntry.date);
                    LocalTime localTime = timestampedEntry.time;
                    String time = DateFormats.TIME_FORMATTER.format(localTime);
                    time.getClass();
                    String text = timestampedEntry.text;
                    StringBuilder stringBuilder = new StringBuilder(date);
                    stringBuilder.append(", ");
                    stringBuilder.append(time);
                    stringBuilder.append(" — ");
                    stringBuilder.append(text);
                    return stringBuilder.toString();
                }
                // Writes the message to logcat at debug level under the ReportGuard tag and
                // returns Unit.
                case 19: {
                    String message = (String) obj;
                    message.getClass();
                    Log.d("ReportGuard", message);
                    return unit;
                }
                case 20:
                    ((Integer) obj).getClass();
                    return unit;
                case 21:
                    ((String) obj).getClass();
                    return unit;
                // Kotlin's MatchResult value is the whole matched substring, not a capture group.
                case 22: {
                    MatchResult matcherList = (MatchResult) obj;
                    matcherList.getClass();
                    String group = matcherList.getValue();
                    group.getClass();
                    return group;
                }
                // Never returns: after the null check it always throws UnsupportedException, which
                // the catch below rethrows unchanged.
                case 23:
                    ((ErrorSignal) obj).getClass();
                    throw new UnsupportedException(0);
                // Identity: hands the argument back as is, null included.
                case 24:
                    return obj;
                // Reads the settings row whose id is 1; step() is called once, so the result is
                // either that row as AppSettings or null when it does not exist.
                case 25: {
                    SQLiteConnection database = (SQLiteConnection) obj;
                    database.getClass();
                    SQLiteStatement cursor = database.prepare("SELECT * FROM settings WHERE id = 1");
                    Object settingsRecord = null;
                    try {
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int keepAudioIndex = CursorUtil.getColumnIndexOrThrow(cursor, "keepAudio");
                        int whisperTierIndex = CursorUtil.getColumnIndexOrThrow(cursor, "whisperTier");
                        int lastConsultationAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastConsultationAt");
                        int onboardingDoneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "onboardingDone");
                        if (cursor.step()) {
                            int id = (int) cursor.getLong(idIndex);
                            // keepAudio and onboardingDone are stored as integers, with nonzero
                            // meaning true; only lastConsultationAt is treated as nullable.
                            boolean keepAudio = ((int) cursor.getLong(keepAudioIndex)) != 0;
                            String whisperTier = cursor.getText(whisperTierIndex);
                            Long lastConsultationAt = cursor.isNull(lastConsultationAtIndex) ? null : Long.valueOf(cursor.getLong(lastConsultationAtIndex));
                            boolean onboardingDone = ((int) cursor.getLong(onboardingDoneIndex)) != 0;
                            settingsRecord = new AppSettings(id, keepAudio, whisperTier, lastConsultationAt, onboardingDone);
                        }
                    } finally {
                        cursor.close();
                    }
                    return settingsRecord;
                }
                // Identical query and mapping to variant 25.
                case 26: {
                    SQLiteConnection database = (SQLiteConnection) obj;
                    database.getClass();
                    SQLiteStatement cursor = database.prepare("SELECT * FROM settings WHERE id = 1");
                    Object settingsRecord = null;
                    try {
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int keepAudioIndex = CursorUtil.getColumnIndexOrThrow(cursor, "keepAudio");
                        int whisperTierIndex = CursorUtil.getColumnIndexOrThrow(cursor, "whisperTier");
                        int lastConsultationAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastConsultationAt");
                        int onboardingDoneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "onboardingDone");
                        if (cursor.step()) {
                            int id = (int) cursor.getLong(idIndex);
                            boolean keepAudio = ((int) cursor.getLong(keepAudioIndex)) != 0;
                            String whisperTier = cursor.getText(whisperTierIndex);
                            Long lastConsultationAt = cursor.isNull(lastConsultationAtIndex) ? null : Long.valueOf(cursor.getLong(lastConsultationAtIndex));
                            boolean onboardingDone = ((int) cursor.getLong(onboardingDoneIndex)) != 0;
                            settingsRecord = new AppSettings(id, keepAudio, whisperTier, lastConsultationAt, onboardingDone);
                        }
                    } finally {
                        cursor.close();
                    }
                    return settingsRecord;
                }
                case 27: {
                    Resources resources = (Resources) obj;
                    resources.getClass();
                    // Masking uiMode with 48 keeps the night-mode bits, and 32 means night mode is
                    // on, so the result is true only in dark theme.
                    return (resources.getConfiguration().uiMode & 48) == 32;
                }
                case 28: {
                    SQLiteConnection database = (SQLiteConnection) obj;
                    database.getClass();
                    // Only one column is selected, so each value is read at index 0 and no lookup
                    // by name is needed; DISTINCT drops repeated ids.
                    SQLiteStatement cursor = database.prepare("SELECT DISTINCT work_spec_id FROM SystemIdInfo");
                    List list;
                    try {
                        list = new ArrayList<>();
                        while (cursor.step()) {
                            list.add(cursor.getText(0));
                        }
                    } finally {
                        cursor.close();
                    }
                    return list;
                }
                default: {
                    // Any variant not listed, including negative numbers and values above 28,
                    // steps the given statement once and returns whether a row was produced.
                    SQLiteStatement cursor = (SQLiteStatement) obj;
                    cursor.getClass();
                    return cursor.step();
                }
            }
        } catch (Throwable thrownException) {
            // The helper throws before it can return; the throw keyword here only lets the
            // compiler see that this path ends.
            throw rethrowUnchecked(thrownException);
        }
    }

    public TaskDispatcher(int i, Object obj) {
        this.variant = i;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable propagates
        // with its own type and stack trace, while the RuntimeException return type lets callers
        // write throw in front of the call.
        throw (T) th;
    }
}

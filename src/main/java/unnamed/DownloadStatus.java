package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Transcription state of a note, stored in notes.status by name. The order is the one the
 * converters in TranscriptionStatusStore rely on.
 */
public enum DownloadStatus {
    PENDING,
    TRANSCRIBING,
    READY,
    EMPTY,
    FAILED;

    public static final EnumEntries<DownloadStatus> ENTRIES = EnumEntriesKt.enumEntries(values());
}

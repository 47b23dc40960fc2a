package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Kind of a marker, stored in markers.kind by name. */
public enum MarkerKind {
    CONSULTATION;

    public static final EnumEntries<MarkerKind> ENTRIES = EnumEntriesKt.enumEntries(values());
}

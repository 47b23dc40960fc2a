package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** The period a report covers; ReportSelection reads the window from the ordinal. */
public enum RangePreset {
    SINCE_CONSULTATION,
    THREE_WEEKS,
    TWO_WEEKS,
    ONE_MONTH,
    ALL;

    public static final EnumEntries<RangePreset> ENTRIES = EnumEntriesKt.enumEntries(values());
}

/*
 * The constructor turns the optional consultation timestamp into a date in the given zone. It
 * offers SINCE_CONSULTATION only when that date exists and defaults the range to it or to
 * THREE_WEEKS. Every list query goes through getDateWindow, which reads the mutable range field
 * and today. getOrderedItems merges undeleted recordings, mapped by download status, with holidays
 * and sorts them by timestamp and then key. getMatchingItems and countUnseen apply the same window
 * to READY and EMPTY recordings only.
 */
package unnamed;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;

// Filters recordings and holidays to the date window chosen by the current range.
public final class ReportSelection {

    public final ArrayList<RecordingMetadata> events;
    public final ArrayList<Marker> holidays;
    /**
     * Null when no consultation timestamp was given; both startDate and the preset list fall back
     * on that.
     */
    public final LocalDate since;
    public final LocalDate today;
    public final ZoneId zone;
    public final ArrayList<RangePreset> visibleStatuses;
    public final RangePreset defaultRange;
    /**
     * Keys of recordings left out of the report. countUnseen and the unseen flag on bookable items both read
     * from this set.
     */
    public final LinkedHashSet<String> excludedKeys = new LinkedHashSet<>();
    /**
     * Public and mutable; every window query reads it at call time, so no result is cached across
     * range changes.
     */
    public RangePreset range;

    public ReportSelection(ArrayList<RecordingMetadata> events, ArrayList<Marker> holidays,
            Long sinceConsultationDate, LocalDate today, ZoneId zone) {
        this.events = events;
        this.holidays = holidays;
        this.today = today;
        this.zone = zone;

        // The timestamp is read as epoch milliseconds and turned into a date in zone, so the same
        // instant can fall on different days in different zones.
        since = sinceConsultationDate != null
                ? Instant.ofEpochMilli(sinceConsultationDate).atZone(zone).toLocalDate() : null;

        ArrayList<RangePreset> statuses = new ArrayList<>();
        for (Object entry : RangePreset.ENTRIES) {
            RangePreset r = (RangePreset) entry;
            if (r != RangePreset.SINCE_CONSULTATION || since != null) statuses.add(r);
        }
        visibleStatuses = statuses;
        defaultRange = since != null ? RangePreset.SINCE_CONSULTATION : RangePreset.THREE_WEEKS;
        range = defaultRange;
    }

    /**
     * Recordings use their recordedAt and holidays their note's time; any other item is reported
     * and gets 0, which sorts before any positive timestamp.
     */
    public static long getTimestamp(AppointmentItem item) {
        if (item instanceof BookableItem) {
            return ((BookableItem) item).recording.recordedAt;
        }
        if (item instanceof PendingItem) {
            return ((PendingItem) item).recording.recordedAt;
        }
        if (item instanceof FailedItem) {
            return ((FailedItem) item).recording.recordedAt;
        }
        if (item instanceof HolidayItem) {
            return ((HolidayItem) item).note.at;
        }
        ErrorLogger.report();
        return 0L;
    }

    /**
     * Recordings give their recording id and holidays their note id; any other item is reported
     * and gets null.
     */
    public static String getKey(AppointmentItem item) {
        if (item instanceof BookableItem) {
            return ((BookableItem) item).recording.id;
        }
        if (item instanceof PendingItem) {
            return ((PendingItem) item).recording.id;
        }
        if (item instanceof FailedItem) {
            return ((FailedItem) item).recording.id;
        }
        if (item instanceof HolidayItem) {
            return ((HolidayItem) item).note.id;
        }
        ErrorLogger.report();
        return null;
    }

    // Start of the window, picked by the range's position in RangePreset.
    private LocalDate startDate() {
        // Ordinal 0 uses since, or three weeks back when since is null, and then matches ordinal
        // 1. Ordinal 2 goes two weeks back and ordinal 3 one calendar month back. minusMonths
        // clamps to the month's last valid day, so a today on the 31st of a month that follows a
        // 30-day month gives the 30th.
        switch (range.ordinal()) {
            case 0:
                return since != null ? since : today.minusWeeks(3);
            case 1:
                return today.minusWeeks(3);
            case 2:
                return today.minusWeeks(2);
            case 3:
                return today.minusMonths(1);
            // Deleted recordings are skipped here, while every holiday counts toward the earliest
            // date.
            case 4: {
                ArrayList<RecordingMetadata> visible = new ArrayList<>();
                for (RecordingMetadata e : events) {
                    if (e.deletedAt == null) visible.add(e);
                }
                ArrayList<LocalDate> eventDates = new ArrayList<>(CollectionSizes.sizeOrDefault(visible, 10));
                for (RecordingMetadata e : visible) {
                    eventDates.add(NoteDates.recordedAt(e).toLocalDate());
                }
                ArrayList<LocalDate> holidayDates = new ArrayList<>(CollectionSizes.sizeOrDefault(holidays, 10));
                for (Marker n : holidays) {
                    holidayDates.add(NoteDates.dateIn(n, zone));
                }
                // The earliest date among the visible events and holidays, whatever their order.
                // When both lists are empty it gives today.
                LocalDate earliest = (LocalDate) CollectionOps.minOrNull(CollectionOps.concat(eventDates, holidayDates));
                return earliest != null ? earliest : today;
            }
        }
        // Any other ordinal is reported and yields null, which makes getDateWindow return null
        // too.
        ErrorLogger.report();
        return null;
    }

    public final DateWindow getDateWindow() {
        LocalDate start = startDate();
        if (start == null) return null;
        // A start after today, such as a consultation date in the future, is pulled back to today,
        // so start never lies after the end.
        if (start.compareTo(today) > 0) start = today;
        return new DateWindow(start, today);
    }

    public final int countUnseen() {
        ArrayList<RecordingMetadata> items = getMatchingItems();
        if (items.isEmpty()) return 0;

        int count = 0;
        for (RecordingMetadata item : items) {
            // Because of the &&, excluded items skip the increment; the check trips only if the
            // count wraps past Integer.MAX_VALUE.
            if (!excludedKeys.contains(item.id) && ++count < 0) {
                throw new ArithmeticException("Count overflow has happened.");
            }
        }
        return count;
    }

    public final List getOrderedItems() {
        DateWindow window = getDateWindow();
        ArrayList<RecordingMetadata> inWindow = new ArrayList<>();
        for (RecordingMetadata e : events) {
            if (e.deletedAt != null) continue;
            LocalDate date = NoteDates.recordedAt(e).toLocalDate();
            if (window.contains(date)) inWindow.add(e);
        }

        ArrayList<AppointmentItem> appointments = new ArrayList<>(CollectionSizes.sizeOrDefault(inWindow, 10));
        for (RecordingMetadata e : inWindow) {
            DownloadStatus status = e.status;
            AppointmentItem item;
            // READY and EMPTY recordings become bookable items, flagged true when their id is not
            // excluded. FAILED becomes a failed item, and any other status becomes a pending one.
            if (status != DownloadStatus.READY && status != DownloadStatus.EMPTY) {
                item = status == DownloadStatus.FAILED ? new FailedItem(e) : new PendingItem(e);
            } else {
                item = new BookableItem(e, !excludedKeys.contains(e.id));
            }
            appointments.add(item);
        }

        ArrayList<HolidayItem> mappedHolidays = new ArrayList<>(CollectionSizes.sizeOrDefault(holidays, 10));
        for (Marker n : holidays) {
            // Each holiday is turned into its date in zone before the window test, so the filter
            // compares dates rather than raw times.
            LocalDate date = NoteDates.dateIn(n, zone);
            mappedHolidays.add(new HolidayItem(n, date));
        }

        ArrayList<HolidayItem> filteredHolidays = new ArrayList<>();
        for (HolidayItem h : mappedHolidays) {
            if (window.contains(h.date)) filteredHolidays.add(h);
        }
        List result = CollectionsKt.plus(appointments, filteredHolidays);
        // The merged list is reordered by timestamp. Items with equal timestamps fall back to
        // comparing their keys as strings, so id "a7" comes before "b2".
        return CollectionOps.sortedWith(result,
                Comparator.comparingLong(ReportSelection::getTimestamp).thenComparing(ReportSelection::getKey));
    }

    /**
     * This uses the same filters as the bookable branch of getOrderedItems. Because of that,
     * countUnseen counts exactly the bookable items whose key is not in excludedKeys.
     */
    public final ArrayList<RecordingMetadata> getMatchingItems() {
        DateWindow window = getDateWindow();

        ArrayList<RecordingMetadata> matching = new ArrayList<>();
        for (RecordingMetadata e : events) {
            if (e.deletedAt != null) continue;
            // Pending and failed recordings are dropped here, although getOrderedItems still lists
            // them.
            if (e.status != DownloadStatus.READY && e.status != DownloadStatus.EMPTY) continue;

            LocalDate date = NoteDates.recordedAt(e).toLocalDate();
            if (window.contains(date)) matching.add(e);
        }
        return matching;
    }
}

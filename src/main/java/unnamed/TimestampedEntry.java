package unnamed;

import java.time.LocalDate;
import java.time.LocalTime;

/** A dated line of the journal: day, time of day and text. */
public final class TimestampedEntry {
    public final LocalDate date;
    public final LocalTime time;
    public final String text;

    public TimestampedEntry(LocalDate date, LocalTime time, String text) {
        this.date = date;
        this.time = time;
        this.text = text;
    }
}

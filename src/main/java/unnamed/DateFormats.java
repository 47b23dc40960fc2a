package unnamed;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** Date and time formats shared by the screens and the report. */
public final class DateFormats {
    public static final Locale LOCALE = Locale.FRANCE;
    public static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("d MMMM yyyy", LOCALE);
    public static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm", LOCALE);
    /** A note's date and time as its screen's title, e.g. "mardi 3 mars 2026, 14:05". */
    public static final DateTimeFormatter DISPLAY_FORMAT = DateTimeFormatter.ofPattern("EEEE d MMMM yyyy, HH:mm", LOCALE);

    private DateFormats() {
    }

    public static String formatDate(LocalDate date) {
        return DATE_FORMATTER.format(date);
    }

    /** A period, as the PDF titles give it: "du 1 août 2025 au 21 août 2025". */
    public static String format(LocalDate from, LocalDate to) {
        return "du " + formatDate(from) + " au " + formatDate(to);
    }
}

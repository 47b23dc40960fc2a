package unnamed;

import java.util.Locale;

/** The locale the screens format numbers and dates in: the app is written in French. */
public final class LocaleProvider {
    public static final Locale locale = Locale.FRANCE;

    private LocaleProvider() {
    }
}

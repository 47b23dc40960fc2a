package unnamed;

/** The app-wide container kept in App.settingsLazy. */
public final class PreviewState {
}

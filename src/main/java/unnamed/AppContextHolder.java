package unnamed;

import android.content.Context;

/** The application context, set once by App.onCreate. */
public final class AppContextHolder {
    public static volatile Context context;
    public static volatile Callback lifecycleCallback;

    private AppContextHolder() {
    }

    public static Context getContext() {
        return context;
    }
}

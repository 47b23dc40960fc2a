package unnamed;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;

/** Forwards to androidx.activity.EdgeToEdge.enable. */
public final class SplashInstaller {
    private SplashInstaller() {
    }

    public static void install(ComponentActivity activity) {
        EdgeToEdge.enable(activity);
    }
}

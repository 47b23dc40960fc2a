package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

/** Forwards to ViewCompat.setAccessibilityHeading. */
public final class InsetsHelper {
    private InsetsHelper() {
    }

    public static void applyImeInsets(View view, boolean isHeading) {
        ViewCompat.setAccessibilityHeading(view, isHeading);
    }
}

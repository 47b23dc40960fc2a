package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

/** Forwards to ViewCompat.setAccessibilityHeading. */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void setAccessibilityHeading(View view, boolean isHeading) {
        ViewCompat.setAccessibilityHeading(view, isHeading);
    }
}

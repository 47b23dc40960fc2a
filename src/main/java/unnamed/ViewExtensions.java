package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

/** Forwards to ViewCompat.setAccessibilityHeading. */
public final class ViewExtensions {
    private ViewExtensions() {
    }

    public static void setHeading(View view, boolean isHeading) {
        ViewCompat.setAccessibilityHeading(view, isHeading);
    }
}

package unnamed;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

/** A short message shown over a screen's content (a Material Snackbar). */
public final class NoteBanner {
    private final Activity activity;

    public NoteBanner(Activity activity) {
        this.activity = activity;
    }

    public void show(String text) {
        Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT).show();
    }
}

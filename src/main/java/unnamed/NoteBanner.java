package unnamed;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** A short message shown over a screen's content (a Material Snackbar). */
public final class NoteBanner {
    private final Activity activity;

    public NoteBanner(Activity activity) {
        this.activity = activity;
    }

    public void show(String text) {
        Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT).show();
    }

    /** Shows [text] with an action button labelled [action] that runs [onAction]. */
    public void show(String text, String action, Function0<Unit> onAction) {
        Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG)
                .setAction(action, v -> onAction.invoke())
                .show();
    }
}

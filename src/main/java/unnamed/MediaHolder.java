package unnamed;

import android.view.View;

/** Holds the note screen's footer view. */
public final class MediaHolder {
    public final View view;

    public MediaHolder(View view) {
        this.view = view;
    }
}

/*
 * Binds the root view itself as the notice, so a root that is not a TextView throws
 * ClassCastException.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

/** The main screen's footer notice. */
public final class FooterBinding {
    public final TextView notice;

    public FooterBinding(final View view) {
        this.notice = (TextView) view;
    }
}

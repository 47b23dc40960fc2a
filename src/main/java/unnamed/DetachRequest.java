/*
 * Mutable holder of a single View reference, null until assigned.
 */
package unnamed;

import android.view.View;

public final class DetachRequest {
    public View view;
}

/*
 * ProgressBar holding show and hide tasks and two timing fields; the constructor only passes the
 * context up.
 */
package unnamed;

import android.content.Context;
import android.widget.ProgressBar;

public class DelayedProgressBar extends ProgressBar {
    public Runnable hideTask;
    public Runnable showTask;
    public long showStartTime;
    public long minHideDelay;

    public DelayedProgressBar(Context context) {
        super(context);
    }
}

/*
 * Runnable that either shows a progress indicator or hides it once its drawables are no longer
 * visible, chosen by a fixed mode.
 */
package unnamed;

import android.os.SystemClock;
import com.google.android.material.progressindicator.BaseProgressIndicator;

public final class ProgressVisibilityTask implements Runnable {

    // 0 shows the view, any other value hides it
    public final int mode;
    public final BaseProgressIndicator view;

    public ProgressVisibilityTask(BaseProgressIndicator progressView, int mode) {
        this.mode = mode;
        this.view = progressView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                BaseProgressIndicator shownView = this.view;
                // Visibility 0 is View.VISIBLE.
                shownView.setVisibility(0);
                break;
            default:
                BaseProgressIndicator hiddenView = this.view;
                // Hides the current drawable first, then sets visibility 4 (View.INVISIBLE) only
                // when neither the progress drawable nor the indeterminate drawable is still
                // visible. If either is still visible, the view itself stays visible.
                hiddenView.getCurrentDrawable().setVisible(false, false);
                if ((hiddenView.getProgressDrawable() == null || !hiddenView.getProgressDrawable().isVisible()) && (hiddenView.getIndeterminateDrawable() == null || !hiddenView.getIndeterminateDrawable().isVisible())) {
                    hiddenView.setVisibility(4);
                }
                break;
        }
    }
}

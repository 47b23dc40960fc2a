package unnamed;

import android.os.SystemClock;

public final class ProgressVisibilityTask implements Runnable {

    // 0 shows the view, any other value hides it
    public final int mode;
    public final ProgressIndicatorView view;

    public ProgressVisibilityTask(ProgressIndicatorView progressView, int mode) {
        this.mode = mode;
        this.view = progressView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Mode 0 stamps the show time only when a minimum hide delay is set, then makes the view
        // visible. Other modes hide the drawable, set the view invisible only once no drawable is
        // visible, and reset showStartTime to -1.
        switch (this.mode) {
            case 0:
                ProgressIndicatorView shownView = this.view;
                if (shownView.minHideDelay > 0) {
                    shownView.showStartTime = SystemClock.uptimeMillis();
                }
                shownView.setVisibility(0);
                break;
            default:
                ProgressIndicatorView hiddenView = this.view;
                ((AnimatedVisibilityDrawable) hiddenView.getCurrentDrawable()).changeVisibility(false, false, true);
                if ((hiddenView.getProgressDrawable() == null || !hiddenView.getProgressDrawable().isVisible()) && (hiddenView.getIndeterminateDrawable() == null || !hiddenView.getIndeterminateDrawable().isVisible())) {
                    hiddenView.setVisibility(4);
                }
                hiddenView.showStartTime = -1L;
                break;
        }
    }
}

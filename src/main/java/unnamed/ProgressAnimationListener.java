/*
 * Holds a final reference to one DelayedProgressBar, set by the constructor.
 */
package unnamed;

public final class ProgressAnimationListener {
    public final DelayedProgressBar progressBar;

    public ProgressAnimationListener(DelayedProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}

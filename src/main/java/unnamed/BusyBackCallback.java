package unnamed;

import androidx.activity.OnBackPressedCallback;

/**
 * Back-press callback of a screen running a task: created disabled, enabled while the task runs,
 * when it swallows back presses so the screen stays until the result is shown.
 */
public final class BusyBackCallback extends OnBackPressedCallback {
    public final int kind;
    public final Object owner;

    public BusyBackCallback(int kind, Object owner) {
        super(false);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void handleOnBackPressed() {
    }
}

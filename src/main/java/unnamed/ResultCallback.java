package unnamed;

import androidx.activity.result.ActivityResultCallback;

/**
 * Activity-result callbacks whose answer the screen does not need: 3 the notification permission
 * (asked once, either answer is fine), 4 the main screen's start-for-result launcher.
 */
@SuppressWarnings("rawtypes")
public final class ResultCallback implements ActivityResultCallback {
    public final int kind;

    public ResultCallback(final int kind) {
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(final Object result) {
    }
}

/*
 * Turns an activity result into a granted-or-not flag for the MicPermissionListener stored as the
 * RecorderAdapter's state.
 */
package unnamed;

import androidx.activity.result.ActivityResultCallback;

/**
 * kind 3: the microphone permission result, handed to the RecorderAdapter's MicPermissionListener.
 */
public final class IndexedCallback implements ActivityResultCallback<Object>, Runnable {
    public final int kind;
    public final Object owner;

    public IndexedCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Only Boolean.TRUE counts as granted, so a null or any other result reports false.
     */
    @Override
    public final void onActivityResult(Object result) {
        ((MicPermissionListener) ((RecorderAdapter) this.owner).state).onResult(Boolean.TRUE.equals(result));
    }

    @Override
    public final void run() {
    }
}

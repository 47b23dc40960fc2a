/*
 * Forwards each activity result to one of the owner's two FileService objects, chosen by kind.
 */
package unnamed;

import androidx.activity.result.ActivityResultCallback;

public final class ResultListener implements ActivityResultCallback<Object> {
    public final RecorderAdapter owner;
    /**
     * A value of 0 routes results to owner.host; any other value routes them to owner.target.
     */
    public final int kind;

    public ResultListener(RecorderAdapter owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /**
     * Receives one result per call.
     */
    @Override
    public final void onActivityResult(Object result) {
        ((FileService) (this.kind == 0 ? this.owner.host : this.owner.target)).onResult(result);
    }
}

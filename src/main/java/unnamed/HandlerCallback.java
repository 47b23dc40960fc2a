/*
 * Handler callback tied to a MainHandler that claims no message: returning false lets the
 * Handler's own handleMessage run.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

public final class HandlerCallback implements Handler.Callback {
    public final MainHandler owner;

    public HandlerCallback(MainHandler owner) {
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(Message message) {
        return false;
    }
}

/*
 * Broadcast receiver that calls its binder's onChange for every intent it receives. It does not
 * look at the intent's action or extras, nor at kind.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ChangeReceiver extends BroadcastReceiver {
    public final int kind;
    public final AbstractReceiverBinder binder;

    public ChangeReceiver(int kind, AbstractReceiverBinder binder) {
        this.kind = kind;
        this.binder = binder;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.binder.onChange();
    }
}

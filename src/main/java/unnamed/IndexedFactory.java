/*
 * Builds a new AppPreferences on each invoke, over the shared preferences of the Context held as
 * the RecorderAdapter's host.
 */
package unnamed;

import android.content.Context;

import kotlin.jvm.functions.Function0;

/** kind 3: the app's preferences, for the activity held by the RecorderAdapter. */
public final class IndexedFactory implements Function0<Object> {
    public final int kind;
    public final RecorderAdapter owner;

    public IndexedFactory(int kind, RecorderAdapter owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        Context context = (Context) this.owner.host;
        // The preferences name is the package name followed by "_preferences"; mode 0 is
        // Context.MODE_PRIVATE.
        return new AppPreferences(context.getSharedPreferences(context.getPackageName() + "_preferences", 0));
    }
}

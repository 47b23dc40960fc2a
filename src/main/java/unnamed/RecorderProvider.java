package unnamed;

import android.content.Context;

/**
 * Builds, on demand, what the provider-built RecorderAdapter needs: kind 1 is the capturing
 * RecorderAdapter over the app's files directory.
 */
public final class RecorderProvider implements AdapterProvider {
    public final int kind;

    public RecorderProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        Context context = AppContextHolder.getContext();
        return new RecorderAdapter(context, context.getFilesDir());
    }
}

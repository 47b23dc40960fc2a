package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Forwards to ContextCompat.checkSelfPermission. */
public final class Permissions {
    private Permissions() {
    }

    public static int checkSelf(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}

package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/** CoroutineScope(context) and ContextCompat.checkSelfPermission. */
public final class ContextHelper {
    private ContextHelper() {
    }

    public static CoroutineScope createScope(final CoroutineContext context) {
        return CoroutineScopeKt.CoroutineScope(context);
    }

    public static int checkSelfPermission(final Context context, final String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}

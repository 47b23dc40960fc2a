package unnamed;

import android.content.Context;
import android.widget.Toast;

import kotlin.ResultKt;

/** Small helpers over the Kotlin runtime and the toolkit, for the compiled-style Java files. */
public final class CoroutineUtils {
    private CoroutineUtils() {
    }

    public static void bindId(LibraryMarker marker, String id) {
        marker.id = id;
    }

    /** The resumed value of a suspend body: rethrows when it holds a failure. */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    public static void showToast(Context context, int textId) {
        Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
    }
}

package unnamed;

import android.content.Context;
import android.widget.Toast;

import kotlin.ResultKt;

import android.app.Activity;
import android.view.View;

import androidx.core.view.ViewCompat;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/** Small helpers over the Kotlin runtime and the toolkit, for the compiled-style Java files. */
public final class CoroutineUtils {
    private CoroutineUtils() {
    }

    /** launch(scope, context, start, block): a null context or start takes the default, as the mask says. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Job launch(final CoroutineScope scope, final CoroutineContext context, final CoroutineStart start,
                             final Function2 block, final int defaults) {
        return BuildersKt.launch(scope,
                (defaults & 1) != 0 || context == null ? EmptyCoroutineContext.INSTANCE : context,
                (defaults & 2) != 0 || start == null ? CoroutineStart.DEFAULT : start,
                block);
    }

    /** The footer stays drawn above the scrolling content. */
    public static void attachFooter(final Activity activity, final View footer) {
        ViewCompat.setElevation(footer, 4.0f * activity.getResources().getDisplayMetrics().density);
    }

    public static void setupFooter(final Activity activity, final View footer) {
        attachFooter(activity, footer);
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

    /** Forwards to StateFlowKt.MutableStateFlow(value). */
    public static MutableStateFlow mutableStateFlow(Object value) {
        return StateFlowKt.MutableStateFlow(value);
    }
}

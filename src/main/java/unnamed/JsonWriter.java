package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.CoroutineContext;

/** CoroutineContext.plus and listOf(element), as the compiled code calls them. */
public final class JsonWriter {
    private JsonWriter() {
    }

    public static CoroutineContext plus(final CoroutineContext first, final CoroutineContext second) {
        return first.plus(second);
    }

    public static <T> List<T> of(final T element) {
        return CollectionsKt.listOf(element);
    }
}

/*
 * Static wrapper that gives Java callers a fixed-size List view backed by the given array.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/** Forwards to java.util.Arrays.asList. */
public final class ArrayHelper {
    private ArrayHelper() {
    }

    public static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }
}

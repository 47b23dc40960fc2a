/*
 * Builds a ClassCastException whose message is the string form of the iterator's next element,
 * advancing the iterator by one.
 */
package unnamed;

import java.util.Iterator;

public final class CastErrors {
    private CastErrors() {
    }

    public static ClassCastException newClassCastException(Iterator iterator) {
        return new ClassCastException(String.valueOf(iterator.next()));
    }
}

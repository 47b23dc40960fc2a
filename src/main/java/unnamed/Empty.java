package unnamed;

import java.util.Collections;
import java.util.List;

/** Kotlin's emptyList(), as the compiled code reads it. */
public final class Empty {
    public static final List LIST = Collections.emptyList();

    private Empty() {
    }
}

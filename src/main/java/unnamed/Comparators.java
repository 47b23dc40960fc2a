/*
 * Comparator that orders DiffDiagonal values by ascending x: x 3 against x 7 gives -4, so 3 comes
 * first.
 */
package unnamed;

import java.util.Comparator;

public final class Comparators {
    public static final Comparator<DiffDiagonal> DIAGONAL = (first, second) -> first.x - second.x;
}

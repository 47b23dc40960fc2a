/*
 * Immutable triple of two start positions, x and y, and a size.
 */
package unnamed;

public final class DiffDiagonal {
    public final int x;
    public final int y;
    public final int size;

    public DiffDiagonal(int x, int y, int size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }
}

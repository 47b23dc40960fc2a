/*
 * Mutable start and end bounds on an old and a new side; each size is end minus start, so 2 to 5
 * gives 3.
 */
package unnamed;

public final class DiffRange {
    public int oldStart;
    public int oldEnd;
    public int newStart;
    public int newEnd;

    public final int oldSize() {
        return oldEnd - oldStart;
    }

    public final int newSize() {
        return newEnd - newStart;
    }
}

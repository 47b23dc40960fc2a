/*
 * Mutable span on an old and a new side with a direction flag; size takes the shorter extent, so
 * old 2 to 7 and new 4 to 6 give 2.
 */
package unnamed;

public final class DiffSnake {
    public int startOld;
    public int startNew;
    public int endOld;
    public int endNew;
    public boolean reversed;

    public final int size() {
        return Math.min(endOld - startOld, endNew - startNew);
    }
}

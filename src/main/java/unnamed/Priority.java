/*
 * An immutable holder of one int, set by the constructor.
 */
package unnamed;

public final class Priority {
    public final int value;

    public Priority(int value) {
        this.value = value;
    }
}

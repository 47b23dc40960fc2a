/*
 * Holds a single BackGesture, fixed at construction in a public final field.
 */
package unnamed;

public final class BackEventWrapper {
    public final BackGesture gesture;

    public BackEventWrapper(BackGesture gesture) {
        this.gesture = gesture;
    }
}

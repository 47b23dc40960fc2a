/*
 * Holds the BackGesture of a started back event, fixed at construction.
 */
package unnamed;

public final class BackStartedEvent {
    public final BackGesture gesture;

    public BackStartedEvent(BackGesture gesture) {
        this.gesture = gesture;
    }
}

/*
 * Holds one mutable current-state reference of any type, open to direct reads and writes.
 */
package unnamed;

public class ConstraintTracker {
    public Object currentState;
}

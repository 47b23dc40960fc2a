/*
 * Empty class with no members; BackEventWrapper and BackStartedEvent each carry one.
 */
package unnamed;

public class BackGesture {
}

/*
 * Singly linked node holding a thread; both fields are volatile so writes show across threads.
 */
package unnamed;

public final class WaitNode {
    public volatile WaitNode next;
    public volatile Thread thread;
}

/*
 * Declares the atomic compare-and-set operations on a Target's completion, result and waiter
 * fields, and the plain stores of a WaitNode's next link and thread, for subclasses to supply. The
 * int kind is set once at construction.
 */
package unnamed;

public abstract class AtomicHelper {
    public final int kind;

    public AtomicHelper(int kind) {
        this.kind = kind;
    }

    public abstract void putNext(WaitNode node, WaitNode next);

    public abstract void putThread(WaitNode node, Thread thread);

    public abstract boolean casCompletion(Target target, Completion expect, Completion update);

    public abstract boolean casResult(Target target, Object expect, Object update);

    public abstract boolean casWaiters(Target target, WaitNode expect, WaitNode update);
}

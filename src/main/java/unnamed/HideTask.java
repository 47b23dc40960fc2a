/*
 * Three untyped mutable slots: a pending runnable, a handler and a view.
 */
package unnamed;

public final class HideTask {
    public Object pendingRunnable;
    public Object handler;
    public Object view;
}

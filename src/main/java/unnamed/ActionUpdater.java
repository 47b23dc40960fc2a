/*
 * Updates from an ActionData within a ScopeContext and returns nothing.
 */
package unnamed;

public interface ActionUpdater {
    void update(ScopeContext scope, ActionData data);
}

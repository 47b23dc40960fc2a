/*
 * Resolves an ActionData within a ScopeContext to a result object.
 */
package unnamed;

public interface ActionResolver {
    Object resolve(ScopeContext scope, ActionData data);
}

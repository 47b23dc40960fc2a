/*
 * Pairs an ActionUpdater with an ActionResolver in two final fields set by the constructor.
 */
package unnamed;

public class ActionHost {
    public final ActionUpdater updater;
    public final ActionResolver resolver;

    public ActionHost(ActionUpdater updater, ActionResolver resolver) {
        this.updater = updater;
        this.resolver = resolver;
    }
}

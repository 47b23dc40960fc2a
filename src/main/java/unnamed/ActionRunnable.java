/*
 * Function object that runs one of two actions on a ScopeContext argument, using a fixed
 * ActionHost and ActionData, chosen by kind.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ActionRunnable implements Function1 {

    public final int kind;
    public final ActionHost host;
    public final ActionData data;

    public ActionRunnable(ActionHost actionHost, ActionData actionData, int i) {
        this.kind = i;
        this.host = actionHost;
        this.data = actionData;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kind 0 runs the updater for its side effect and returns Unit; every other value, not
        // just 1, returns whatever the resolver gives.
        switch (this.kind) {
            case 0:
                ScopeContext scopeContext = (ScopeContext) obj;
                this.host.updater.update(scopeContext, this.data);
                return Unit.INSTANCE;
            default:
                ScopeContext scopeContext2 = (ScopeContext) obj;
                return this.host.resolver.resolve(scopeContext2, this.data);
        }
    }
}

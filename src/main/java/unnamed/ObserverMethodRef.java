/*
 * A Kotlin function reference of one argument. The arity, receiver, owner, name, signature and
 * flags go to FunctionReferenceImpl, and kind is kept beside them.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ObserverMethodRef extends FunctionReferenceImpl implements Function1 {
    public final int kind;

    public ObserverMethodRef(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object tableIds) {
        return Unit.INSTANCE;
    }
}

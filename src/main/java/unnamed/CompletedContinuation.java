/*
 * Immutable record of how a continuation completed: the resume result, plus an optional cancel
 * handler, cancellation callback, idempotency token and cancel cause. Equality and hashing cover
 * all five fields by value. copy builds a variant that replaces only the handler, the cause or
 * both, and carries every other field over.
 */
package unnamed;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CancelHandler;

public final class CompletedContinuation {
    public final CancelHandler cancelHandler;
    public final Throwable cancelCause;
    public final Function3 onCancellation;
    public final Object result;
    public final Object idempotentResume;

    public CompletedContinuation(Object obj, CancelHandler cancelHandler, Function3 triFunction, Throwable th, int i) {
        // Mask bits choose null defaults: bit 2 drops the handler, bit 4 drops the callback and
        // bit 16 drops the cause. The idempotency token is always null on this path.
        this(obj, (i & 2) != 0 ? null : cancelHandler, (i & 4) != 0 ? null : triFunction, null, (i & 16) != 0 ? null : th);
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CompletedContinuation)) {
            return false;
        }
        CompletedContinuation completedContinuation = (CompletedContinuation) other;
        // Each field is compared null-safely with Intrinsics.areEqual, in the same order that
        // hashCode folds them.
        return Intrinsics.areEqual(this.result, completedContinuation.result) && Intrinsics.areEqual(this.cancelHandler, completedContinuation.cancelHandler) && Intrinsics.areEqual(this.onCancellation, completedContinuation.onCancellation) && Intrinsics.areEqual(this.idempotentResume, completedContinuation.idempotentResume) && Intrinsics.areEqual(this.cancelCause, completedContinuation.cancelCause);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        Object obj = this.result;
        // Uses the usual multiply-by-31 fold, where a null field adds 0; an instance whose five
        // fields are all null hashes to 0.
        int iHashCode = (obj == null ? 0 : obj.hashCode()) * 31;
        CancelHandler cancelHandler = this.cancelHandler;
        int iHashCode2 = (iHashCode + (cancelHandler == null ? 0 : cancelHandler.hashCode())) * 31;
        Function3 triFunction = this.onCancellation;
        int iHashCode3 = (iHashCode2 + (triFunction == null ? 0 : triFunction.hashCode())) * 31;
        Object obj2 = this.idempotentResume;
        int iHashCode4 = (iHashCode3 + (obj2 == null ? 0 : obj2.hashCode())) * 31;
        Throwable th = this.cancelCause;
        return iHashCode4 + (th != null ? th.hashCode() : 0);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "CompletedContinuation(result=" + this.result + ", cancelHandler=" + this.cancelHandler + ", onCancellation=" + this.onCancellation + ", idempotentResume=" + this.idempotentResume + ", cancelCause=" + this.cancelCause + ")";
    }

    public CompletedContinuation(Object obj, CancelHandler cancelHandler, Function3 triFunction, Object obj2, Throwable th) {
        this.result = obj;
        this.cancelHandler = cancelHandler;
        this.onCancellation = triFunction;
        this.idempotentResume = obj2;
        this.cancelCause = th;
    }

    public static CompletedContinuation copy(CompletedContinuation completedContinuation, CancelHandler cancelHandler, Throwable th, int i) {
        Object obj = completedContinuation.result;
        // When bit 2 is set, the source's handler is kept and the passed one is ignored. Bit 16
        // does the same for the cause.
        if ((i & 2) != 0) {
            cancelHandler = completedContinuation.cancelHandler;
        }
        CancelHandler cancelHandler2 = cancelHandler;
        Function3 triFunction = completedContinuation.onCancellation;
        Object obj2 = completedContinuation.idempotentResume;
        if ((i & 16) != 0) {
            th = completedContinuation.cancelCause;
        }
        // result, callback and token always come from the source instance.
        return new CompletedContinuation(obj, cancelHandler2, triFunction, obj2, th);
    }
}

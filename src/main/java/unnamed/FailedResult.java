/*
 * Value object for a failed summary outcome, holding an error kind, a nullable message and a
 * nullable cause, with value-based equals and hashCode and a readable toString.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class FailedResult implements SummaryResult {
    public final Throwable cause;
    public final String message;
    public final ErrorKind reason;

    public FailedResult(ErrorKind reason, String message, Exception cause) {
        this.reason = reason;
        this.message = message;
        this.cause = cause;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FailedResult)) {
            return false;
        }
        FailedResult failedResult = (FailedResult) other;
        // Reasons are compared by reference, so two results match only when they hold the same
        // ErrorKind instance.
        if (this.reason != failedResult.reason) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, failedResult.message)) {
            return false;
        }
        return Intrinsics.areEqual(this.cause, failedResult.cause);
    }

    @Override
    public final int hashCode() {
        // reason must be non-null here, or hashCode throws NullPointerException; a null message or
        // cause adds 0 before the next multiply by 31.
        int hashCode = this.reason.hashCode() * 31;
        String str = this.message;
        int hashCode2 = (hashCode + (str == null ? 0 : str.hashCode())) * 31;
        Throwable th = this.cause;
        return hashCode2 + (th != null ? th.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Failed(reason=" + this.reason + ", message=" + this.message + ", cause=" + this.cause + ')';
    }
}

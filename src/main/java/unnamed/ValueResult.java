/*
 * Serializable holder for any value, including a kotlin.Result.Failure, with equality and hash
 * taken from the wrapped value. getFailure returns a Failure's exception, or null for anything
 * else.
 */
package unnamed;

import java.io.Serializable;

public final class ValueResult implements Serializable {
    public final Object value;

    public ValueResult(Object value) {
        this.value = value;
    }

    public static final Throwable getFailure(Object value) {
        return value instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) value).exception : null;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof ValueResult && java.util.Objects.equals(value, ((ValueResult) other).value);
    }

    @Override
    public final int hashCode() {
        return java.util.Objects.hashCode(value);
    }

    @Override
    public final String toString() {
        // A Failure prints with its own toString; any other value, including null, prints as
        // Success(value), such as Success(null).
        return value instanceof kotlin.Result.Failure ? value.toString() : "Success(" + value + ")";
    }
}

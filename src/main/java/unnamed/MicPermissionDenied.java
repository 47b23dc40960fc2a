/*
 * A BlockReason value that carries one flag, canAskAgain. Equality and hashCode depend only on
 * that flag, so any two instances with the same flag are equal and share a hash.
 */
package unnamed;

public final class MicPermissionDenied implements BlockReason {
    public final boolean canAskAgain;

    public MicPermissionDenied(boolean canAskAgain) {
        this.canAskAgain = canAskAgain;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        if(!(other instanceof MicPermissionDenied)) {
            return false;
        }
        return this.canAskAgain == ((MicPermissionDenied)other).canAskAgain;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.canAskAgain);
    }

    @Override
    public final String toString() {
        // The label reads MicDenied, not the class name.
        return "MicDenied(canAskAgain=" + this.canAskAgain + ")";
    }
}

/*
 * Model state for a failure that carries a reason string; equals and hashCode use only that
 * reason.
 */
package unnamed;

public final class Failed implements ModelState {
    public final String reason;

    public Failed(String reason) {
        this.reason = reason;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // A null reason would throw NullPointerException here and in hashCode.
        return (other instanceof Failed) && this.reason.equals(((Failed) other).reason);
    }

    public int hashCode() {
        return this.reason.hashCode();
    }

    public String toString() {
        return "Failed(reason=" + this.reason + ")";
    }
}

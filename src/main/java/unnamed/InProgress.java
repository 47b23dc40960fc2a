/*
 * Immutable holder for the latest predictive-back event; equality needs the exact same class and
 * an equal event.
 */
package unnamed;

import androidx.activity.BackEventCompat;

public final class InProgress {
    public final BackEventCompat latestEvent;

    public InProgress(BackEventCompat latestEvent) {
        this.latestEvent = latestEvent;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other == null || InProgress.class != other.getClass() || !ObjectsUtil.areEqual(this.latestEvent, ((InProgress) other).latestEvent)) ? false : true;
    }

    public int hashCode() {
        // Subtracting 31 folds in the constant direction of -1 that toString reports; a null event
        // throws NullPointerException.
        return this.latestEvent.hashCode() - 31;
    }

    public String toString() {
        return "InProgress(latestEvent=" + this.latestEvent + ", direction=-1)";
    }
}

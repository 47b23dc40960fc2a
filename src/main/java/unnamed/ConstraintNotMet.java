/*
 * ConstraintState for the unmet case, carrying an int reason fixed at construction.
 */
package unnamed;

public final class ConstraintNotMet implements ConstraintState {
    public final int reason;

    public ConstraintNotMet(int reason) {
        this.reason = reason;
    }
}

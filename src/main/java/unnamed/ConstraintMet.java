/*
 * Single shared instance for the satisfied case of ConstraintState.
 */
package unnamed;

public final class ConstraintMet implements ConstraintState {
    public static final ConstraintMet INSTANCE = new ConstraintMet();
}

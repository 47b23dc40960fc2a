/*
 * Contract that answers whether a state object is constrained and gives an int reason.
 */
package unnamed;

public interface ConstraintController {
    boolean isConstrained(Object state);

    int getReason();
}

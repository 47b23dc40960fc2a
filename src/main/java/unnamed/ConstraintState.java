/*
 * Marker interface, implemented here by ConstraintMet and ConstraintNotMet.
 */
package unnamed;

public interface ConstraintState {
}

/*
 * Marker interface with no methods declared.
 */
package unnamed;

public interface BackHandler {
}

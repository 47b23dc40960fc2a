/*
 * Marker interface with no methods; BackEventProcessor keeps one in its input field.
 */
package unnamed;

public interface BackInput {
}

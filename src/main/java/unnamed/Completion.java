/*
 * Empty final class; AtomicHelper.casCompletion swaps its instances on a Target.
 */
package unnamed;

public final class Completion {
}

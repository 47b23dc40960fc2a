/*
 * Three recovery outcomes, named like RecoveryReport's three lists.
 */
package unnamed;

public enum RecoveryStatus {
    RECOVERED,
    ALREADY_KNOWN,
    DISCARDED
}

/*
 * Five worker states, listed from CPU_ACQUIRED through TERMINATED.
 */
package unnamed;

public enum WorkerState {
    CPU_ACQUIRED,
    BLOCKING,
    PARKING,
    DORMANT,
    TERMINATED;
}

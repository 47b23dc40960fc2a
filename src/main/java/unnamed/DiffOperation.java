/*
 * Three diff operations: no change, add and remove.
 */
package unnamed;

public enum DiffOperation {
    NO_OP,
    ADD,
    REMOVE
}

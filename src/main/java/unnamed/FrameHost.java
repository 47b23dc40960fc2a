/*
 * Mutable holder of one untyped target reference, null until set.
 */
package unnamed;

public final class FrameHost {
    public Object target;
}

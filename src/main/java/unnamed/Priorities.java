/*
 * Two shared Priority constants: HIGH built with 1 and LOW with 0.
 */
package unnamed;

public final class Priorities {

    public static final Priority HIGH = new Priority(1);
    public static final Priority LOW = new Priority(0);

}

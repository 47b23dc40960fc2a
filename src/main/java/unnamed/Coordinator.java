/*
 * Abstract base for AnimationController implementations; it declares no members of its own.
 */
package unnamed;

public abstract class Coordinator implements AnimationController {
}

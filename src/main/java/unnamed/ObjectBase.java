/*
 * Non-final with no members, usable as a plain base class.
 */
package unnamed;

public class ObjectBase {
}

/*
 * A class with no members, used as the type of a finished job's id.
 */
package unnamed;

public class JobId {
}

/*
 * Holds a single mutable id string and nothing else.
 */
package unnamed;

public class LibraryMarker {
    public String id;
}

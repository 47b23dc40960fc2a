/*
 * BaseSource subclass that adds nothing, passing the wrapped Source to the parent.
 */
package unnamed;

public final class BufferedWrapper extends BaseSource {

    public BufferedWrapper(Source wrappedSource) {
        super(wrappedSource);
    }
}

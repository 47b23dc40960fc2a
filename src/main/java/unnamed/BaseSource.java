/*
 * Source implementation that wraps another Source, kept in a public final field.
 */
package unnamed;

public class BaseSource implements Source {
    public final Source source;

    public BaseSource(Source source) {
        this.source = source;
    }
}

/*
 * An abstract ModelFactory carrying two untyped public fields, lifecycle and registry.
 */
package unnamed;

public abstract class SavedStateFactory implements ModelFactory {
    public Object lifecycle;
    public Object registry;
}

/*
 * Holds a Java class and tests values against it. isInstance returns false for null.
 */
package unnamed;

public final class ModelClass {
    public final Class javaType;

    public ModelClass(Class javaType) {
        this.javaType = javaType;
    }

    public final boolean isInstance(Object value) {
        return this.javaType.isInstance(value);
    }
}

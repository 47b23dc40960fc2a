package unnamed;

public final class TypefaceProvider {
    public static TypefaceImpl impl;

    private TypefaceProvider() {
    }
}

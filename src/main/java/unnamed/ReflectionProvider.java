package unnamed;

public abstract class ReflectionProvider {

    public static final ReflectFactory FACTORY;

    static {
        ReflectFactory factory = null;
        try {
            factory = (ReflectFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // falls back to the default factory below
        }
        // The full reflection factory is used when it is on the classpath. If it is missing, can't
        // be created or is of the wrong type, the plain factory is used.
        FACTORY = factory == null ? new ReflectFactory() : factory;
    }

    public static ClassRef createKClass(Class jClass) {
        return new ClassRef(jClass);
    }
}

package unnamed;

import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.ReflectionFactory;

public abstract class ReflectionProvider {

    public static final ReflectionFactory FACTORY;

    static {
        ReflectionFactory factory = null;
        try {
            factory = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // falls back to the default factory below
        }
        // The full reflection factory is used when it is on the classpath. If it is missing, can't
        // be created or is of the wrong type, the plain factory is used.
        FACTORY = factory == null ? new ReflectionFactory() : factory;
    }

    public static ClassReference createKClass(Class jClass) {
        return new ClassReference(jClass);
    }
}

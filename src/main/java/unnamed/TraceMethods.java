package unnamed;

import java.lang.reflect.Method;

public final class TraceMethods {
    public static Method methodCache;

    private TraceMethods() {
    }
}

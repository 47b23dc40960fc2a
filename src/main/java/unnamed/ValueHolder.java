package unnamed;

import java.io.File;

public final class ValueHolder {
    public final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }

    public static void deletePath(String path) {
        new File(path).delete();
    }
}

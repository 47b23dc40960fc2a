/*
 * Mutable map from arbitrary keys to values, created empty for each instance.
 */
package unnamed;

import java.util.HashMap;

public class Extras {
    public final HashMap<Object, Object> values = new HashMap<>();
}

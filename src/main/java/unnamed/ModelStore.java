/*
 * Keeps objects by string key in a public HashMap that starts empty.
 */
package unnamed;

import java.util.HashMap;

public class ModelStore {
    public final HashMap<String, Object> models = new HashMap<>();
}

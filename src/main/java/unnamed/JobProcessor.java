/*
 * Holds a lock object and a raw list of listeners, with no logic of its own.
 */
package unnamed;

import java.util.ArrayList;

public class JobProcessor {
    public final Object lock = new Object();
    public final ArrayList listeners = new ArrayList();
}

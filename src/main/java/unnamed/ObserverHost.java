/*
 * Each host owns its own ObserverRegistry, which starts empty.
 */
package unnamed;

public class ObserverHost {
    public final ObserverRegistry registry = new ObserverRegistry();
}

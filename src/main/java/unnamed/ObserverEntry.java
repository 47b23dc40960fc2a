/*
 * Pairs a HostObserver with an ObserverHost. Both are fixed at construction.
 */
package unnamed;

public final class ObserverEntry {
    public final HostObserver observer;
    public final ObserverHost host;

    public ObserverEntry(HostObserver observer, ObserverHost host) {
        this.observer = observer;
        this.host = host;
    }
}

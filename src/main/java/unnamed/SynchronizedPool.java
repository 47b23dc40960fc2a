package unnamed;

/**
 * SimplePool with room for 12 objects whose acquire and release run under one private lock, so
 * threads can share it.
 */
public final class SynchronizedPool extends androidx.core.util.Pools.SimplePool {

    public final Object lock;

    public SynchronizedPool() {
        super(12);
        this.lock = new Object();
    }

    @Override // unnamed.SimplePool
    public final Object acquire() {
        Object acquired;
        synchronized (this.lock) {
            acquired = super.acquire();
        }
        return acquired;
    }

    @Override // unnamed.SimplePool
    public final boolean release(Object obj) {
        boolean released;
        synchronized (this.lock) {
            released = super.release(obj);
        }
        return released;
    }
}

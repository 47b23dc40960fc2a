package unnamed;

/** Callback bound to an owner; kind says which (App binds kind 1 to itself). */
public final class Callback {
    public final int kind;
    public final Object owner;

    public Callback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}

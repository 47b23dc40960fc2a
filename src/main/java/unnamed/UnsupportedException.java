package unnamed;

/** Thrown for an operation a handler does not support; kind tells which handler. */
public final class UnsupportedException extends UnsupportedOperationException {
    public final int kind;

    public UnsupportedException(int kind) {
        this.kind = kind;
    }
}

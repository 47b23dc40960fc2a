package unnamed;

/** Stands for kotlin.Pair: its first and second, as the compiled code reads them. */
public final class LabelPair {
    public final Object first;
    public final Object second;

    public LabelPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}

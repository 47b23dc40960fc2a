/*
 * Adapts a Kotlin Sequence to a java.util.Iterator, taking the sequence's iterator once at
 * construction so every call advances that single iterator.
 */
package unnamed;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/** Forwards to kotlin.sequences.Sequence.iterator(). */
public final class SequenceIterator implements Iterator {
    private final Iterator iterator;

    public SequenceIterator(Sequence sequence) {
        this.iterator = sequence.iterator();
    }

    @Override
    public boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public Object next() {
        return this.iterator.next();
    }
}

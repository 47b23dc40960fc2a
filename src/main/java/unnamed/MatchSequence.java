/*
 * Wraps a Kotlin sequence of regex matches. Each iterator() call asks the wrapped sequence for a
 * new iterator, so this can be walked as often as the wrapped one allows.
 */
package unnamed;

import java.util.Iterator;

import kotlin.sequences.Sequence;
import kotlin.text.MatchResult;

/** Forwards to the kotlin.sequences.Sequence of matches that Regex.findAll returns. */
public final class MatchSequence implements Sequence<MatchResult> {
    private final Sequence<MatchResult> matches;

    public MatchSequence(Sequence<MatchResult> matches) {
        this.matches = matches;
    }

    @Override
    public Iterator<MatchResult> iterator() {
        return this.matches.iterator();
    }
}

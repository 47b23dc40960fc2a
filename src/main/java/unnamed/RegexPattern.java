/*
 * Wraps one kotlin.text.Regex and its java.util.regex.Pattern, both built once from the same
 * string, and forwards replacing and searching to the Regex.
 */
package unnamed;

import java.util.regex.Pattern;

import kotlin.sequences.Sequence;
import kotlin.text.MatchResult;
import kotlin.text.Regex;

/** Forwards to kotlin.text.Regex (new Regex, replace, findAll) and its toPattern(). */
public final class RegexPattern {
    public final Regex regex;
    public final Pattern pattern;

    public RegexPattern(String pattern) {
        // An invalid pattern throws here.
        this.regex = new Regex(pattern);
        this.pattern = this.regex.toPattern();
    }

    public String replace(CharSequence input, String replacement) {
        return this.regex.replace(input, replacement);
    }

    public Sequence<MatchResult> findAll(CharSequence input) {
        return this.regex.findAll(input, 0);
    }

    /**
     * The same search as findAll above, from index 0, wrapped in a MatchSequence.
     */
    public static MatchSequence findAll(RegexPattern regexPattern, CharSequence input) {
        return new MatchSequence(regexPattern.regex.findAll(input, 0));
    }
}

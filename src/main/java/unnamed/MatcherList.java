/*
 * Pairs a regex matcher with its input and builds the group list on first request.
 */
package unnamed;

import java.util.List;
import java.util.regex.Matcher;

public final class MatcherList {

    public final Matcher matcher;

    public final String input;

    public RegexGroupList groups;

    public MatcherList(Matcher matcher, String input) {
        this.matcher = matcher;
        this.input = input;
    }

    /**
     * Lazy cache: the first call creates a RegexGroupList for this object and stores it, and each
     * later call returns that same instance.
     */
    public final List getMatches() {
        RegexGroupList existing = this.groups;
        if (existing != null) {
            return existing;
        }
        RegexGroupList created = new RegexGroupList(this);
        this.groups = created;
        return created;
    }
}

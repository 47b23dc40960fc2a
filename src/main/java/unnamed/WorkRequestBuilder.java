package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

public final class WorkRequestBuilder {

    public boolean backoffCriteriaSet;

    public UUID id;

    public WorkSpec workSpec;

    public final LinkedHashSet tags;

    /**
     * The worker class name becomes both the spec's worker name and the first tag, and a random id
     * is assigned.
     */
    public WorkRequestBuilder(Class cls) {
        UUID randomId = UUID.randomUUID();
        this.id = randomId;
        String idString = randomId.toString();
        String name = cls.getName();
        this.workSpec = new WorkSpec(idString, null, name, null, null, null, 0L, 0L, 0L, null, 0, null, 0L, 0L, 0L, 0L, false, null, 0, 0L, 0, 0, null, null, 33554426);
        String tag = cls.getName();
        LinkedHashSet tagSet = new LinkedHashSet<>(MapsKt.mapCapacity(1));
        tagSet.add(tag);
        this.tags = tagSet;
    }

    /**
     * Checks the spec and returns a request holding the current id, spec and tags. The builder
     * then moves to a new id and a copied spec.
     */
    public final WorkRequest build() {
        if (this.backoffCriteriaSet && this.workSpec.j.d) {
            ArgumentChecks.fail("Cannot set backoff criteria on an idle mode job");
            return null;
        }
        WorkRequest workRequest = new WorkRequest(this.id, this.workSpec, this.tags);
        Constraints constraints = this.workSpec.j;
        // Any of these settings counts as a constraint, and an expedited spec is refused when one
        // is set.
        boolean hasConstraints = !constraints.i.isEmpty() || constraints.e || constraints.c || constraints.d;
        WorkSpec spec = this.workSpec;
        if (spec.q) {
            if (hasConstraints) {
                ArgumentChecks.fail("Expedited jobs only support network and storage constraints");
                return null;
            }
            if (spec.g > 0) {
                ArgumentChecks.fail("Expedited jobs cannot be delayed");
                return null;
            }
        }
        // With no trace tag, the last dot-separated part of the worker class name is used, e.g.
        // "a.b.MyWorker" gives "MyWorker". Either way the tag is cut to at most 127 characters.
        if (spec.x == null) {
            String workerClassName = spec.c;
            String[] delimiters = {"."};
            String delimiter = delimiters[0];
            List parts;
            if (delimiter.length() <= 0) {
                // An empty delimiter splits by scanning the delimited ranges
                List delimiterList = Arrays.asList(delimiters);
                DelimiterSearch search = new DelimiterSearch(2, delimiterList);
                DelimitedRanges ranges = new DelimitedRanges(workerClassName, search);
                SequenceIterable rangeIterable = new SequenceIterable(ranges);
                ArrayList pieces = new ArrayList<>(CoreUtils.collectionSizeOrDefault(rangeIterable, 10));
                Iterator iterator = rangeIterable.iterator();
                while (true) {
                    RangeIterator rangeIterator = (RangeIterator) iterator;
                    if (!rangeIterator.hasNext()) {
                        break;
                    }
                    IndexProgression range = (IndexRange) rangeIterator.next();
                    pieces.add(workerClassName.subSequence(range.first, range.last + 1).toString());
                }
                parts = pieces;
            } else {
                parts = StringUtils.split(workerClassName, delimiter);
            }
            String simpleName = parts.size() == 1 ? (String) parts.get(0) : (String) ListExtensions.last(parts);
            spec.x = simpleName.length() > 127 ? StringUtils.take(127, simpleName) : simpleName;
        } else {
            String traceTag = spec.x;
            if (traceTag.length() > 127) {
                this.workSpec.x = StringUtils.take(127, traceTag);
            }
        }
        // The copy gets new Data and Constraints objects, so edits to the builder after build do
        // not reach the request just returned, and a second build yields a separate id.
        UUID randomId = UUID.randomUUID();
        this.id = randomId;
        String idString = randomId.toString();
        WorkSpec other = this.workSpec;
        this.workSpec = new WorkSpec(idString, other.b, other.c, other.d, new Data(other.e), new Data(other.f), other.g, other.h, other.i, new Constraints(other.j), other.k, other.l, other.m, other.n, other.o, other.p, other.q, other.r, other.s, other.u, other.v, other.w, other.x, other.y, 524288);
        return workRequest;
    }
}

/*
 * Builds a WorkRequest for a worker class: the constructor gives it a random id, a WorkSpec naming
 * the class, and the class name as its first tag. build checks the constraint rules, fills in or
 * shortens the trace tag, and then gives the builder a new id and a new spec built from the old
 * one before returning.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import androidx.work.Constraints;
import androidx.work.WorkRequest;
import androidx.work.impl.model.WorkSpec;

import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class WorkRequestBuilder {

    public boolean backoffCriteriaSet;

    public UUID id;

    public WorkSpec workSpec;

    public final LinkedHashSet tags;

    public WorkRequestBuilder(Class cls) {
        UUID randomId = UUID.randomUUID();
        this.id = randomId;
        String idString = randomId.toString();
        String name = cls.getName();
        this.workSpec = new WorkSpec(idString, name);
        String tag = cls.getName();
        LinkedHashSet tagSet = new LinkedHashSet<>(MapsKt.mapCapacity(1));
        tagSet.add(tag);
        this.tags = tagSet;
    }

    public final WorkRequest build() {
        // ArgumentChecks.fail reports the bad setup, and null is returned when it does not throw.
        if (this.backoffCriteriaSet && this.workSpec.constraints.requiresDeviceIdle()) {
            ArgumentChecks.fail("Cannot set backoff criteria on an idle mode job");
            return null;
        }
        WorkRequest workRequest = new WorkRequest(this.id, this.workSpec, this.tags) {};
        Constraints constraints = this.workSpec.constraints;
        // Only content-URI, battery, charging and idle constraints count here; network and storage
        // constraints are allowed on expedited work.
        boolean hasConstraints = constraints.hasContentUriTriggers() || constraints.requiresBatteryNotLow() || constraints.requiresCharging() || constraints.requiresDeviceIdle();
        WorkSpec spec = this.workSpec;
        if (spec.expedited) {
            if (hasConstraints) {
                ArgumentChecks.fail("Expedited jobs only support network and storage constraints");
                return null;
            }
            if (spec.initialDelay > 0) {
                ArgumentChecks.fail("Expedited jobs cannot be delayed");
                return null;
            }
        }
        if (spec.getTraceTag() == null) {
            String workerClassName = spec.workerClassName;
            String[] delimiters = {"."};
            String delimiter = delimiters[0];
            List parts;
            if (delimiter.length() <= 0) {
                // An empty delimiter splits by scanning the delimited ranges
                parts = StringsKt.split(workerClassName, delimiters, false, 0);
            } else {
                parts = StringUtils.split(workerClassName, delimiter);
            }
            // The trace tag defaults to the last dot-separated segment of the worker class name,
            // so "com.example.SyncWorker" gives "SyncWorker".
            String simpleName = parts.size() == 1 ? (String) parts.get(0) : (String) ListExtensions.last(parts);
            // Trace tags are capped at 127 characters, both when they are derived and when they
            // are set explicitly.
            spec.setTraceTag(simpleName.length() > 127 ? StringsKt.take(simpleName, 127) : simpleName);
        } else {
            String traceTag = spec.getTraceTag();
            if (traceTag.length() > 127) {
                this.workSpec.setTraceTag(StringsKt.take(traceTag, 127));
            }
        }
        // The request returned above keeps the old id. The builder gets a new UUID, so a second
        // build produces a distinct request.
        UUID randomId = UUID.randomUUID();
        this.id = randomId;
        String idString = randomId.toString();
        WorkSpec other = this.workSpec;
        this.workSpec = new WorkSpec(idString, other);
        return workRequest;
    }
}

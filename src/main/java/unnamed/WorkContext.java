/*
 * Carries one WorkManager database reference, fixed at construction.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

public final class WorkContext {
    public final WorkDatabase workDatabase;

    public WorkContext(WorkDatabase workDatabase) {
        this.workDatabase = workDatabase;
    }
}

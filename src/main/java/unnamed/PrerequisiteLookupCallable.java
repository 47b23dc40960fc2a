package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PrerequisiteLookupCallable implements Callable {
    public final WorkContext owner;
    public final ArrayList collected;
    public final String workSpecId;

    public PrerequisiteLookupCallable(WorkContext owner, ArrayList collected, String workSpecId) {
        this.owner = owner;
        this.collected = collected;
        this.workSpecId = workSpecId;
    }

    /**
     * Appends the rows found for workSpecId to the shared collected list, then returns the second
     * lookup's result.
     */
    @Override
    public final Object call() {
        WorkDatabase workDatabase = this.owner.workDatabase;
        WorkQueries queries = workDatabase.x();
        queries.getClass();
        String str = this.workSpecId;
        // A null id throws here before any query runs.
        str.getClass();
        QueryTask queryTask = new QueryTask(25, str);
        List list = (List) DatabaseCalls.runQuery(queries.database, true, false, queryTask);
        ArrayList collected = this.collected;
        collected.addAll(list);
        return workDatabase.w().b(str);
    }
}

/*
 * For one work spec id, reads its tags from the WorkDatabase and appends them to a list the caller
 * supplied. It then returns that work spec as read from the spec DAO. The caller sees the tags
 * through its own list once call returns.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkTagDao;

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

    @Override
    public final Object call() {
        WorkDatabase workDatabase = this.owner.workDatabase;
        WorkTagDao queries = workDatabase.workTagDao();
        // The getClass calls act as null checks and throw NullPointerException before any query
        // runs.
        queries.getClass();
        String str = this.workSpecId;
        str.getClass();
        List list = queries.getTagsForWorkSpecId(str);
        ArrayList collected = this.collected;
        // The list passed in is mutated, so a list reused across calls keeps the tags from earlier
        // calls.
        collected.addAll(list);
        return workDatabase.workSpecDao().getWorkSpec(str);
    }
}

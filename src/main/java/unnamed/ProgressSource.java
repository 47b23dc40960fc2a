package unnamed;

import kotlinx.coroutines.flow.Flow;

public abstract class ProgressSource {
    /**
     * Implementations report current progress; no range is enforced here.
     */
    public abstract float getProgress();

    /** The states the banner shows, as they change. */
    public abstract Flow<ModelState> getFlow();
}

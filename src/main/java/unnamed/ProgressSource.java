package unnamed;

public abstract class ProgressSource {
    /**
     * Implementations report current progress; no range is enforced here.
     */
    public abstract float getProgress();
}

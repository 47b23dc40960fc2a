package unnamed;

public final class ViewHelper {
    public Runnable pending;

    public static void runPending(ViewHelper helper) {
        Runnable runnable = helper.pending;
        helper.pending = null;
        if (runnable != null) {
            runnable.run();
        }
    }
}

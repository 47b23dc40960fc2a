package unnamed;

/** Stands for kotlin.Result.Failure: the caught exception a runCatching hands back in place of a value. */
public final class FailureResult {
    public final Throwable exception;

    public FailureResult(Throwable exception) {
        this.exception = exception;
    }
}

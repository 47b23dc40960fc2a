package unnamed;

/** Stands for kotlin.Result.Failure: the caught exception a runCatching hands back in place of a value. */
public final class ResultFailure {
    public final Throwable exception;

    public ResultFailure(Throwable exception) {
        this.exception = exception;
    }
}

package unnamed;

/** Stands for kotlin.Result.Failure: the caught exception a runCatching hands back in place of a value. */
public final class Failure {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}

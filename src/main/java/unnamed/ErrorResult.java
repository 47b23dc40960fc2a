package unnamed;

/** The failure side of a runCatching, as the compiled code tests it with instanceof. */
public final class ErrorResult {
    public final Throwable exception;

    public ErrorResult(final Throwable exception) {
        this.exception = exception;
    }
}

package unnamed;

public final class TranscriptionStatusStore {

    public final RetryPolicy database;
    public final QueryFactory queryFactory;
    public final QueryHelper queryHelper;

    public TranscriptionStatusStore(RetryPolicy database) {
        this.database = database;
        this.queryFactory = new QueryFactory(2, this);
        this.queryHelper = new QueryHelper(1, this);
    }

    /**
     * Runs the lookup for the given key through DatabaseCalls with the caller's continuation; the
     * result is whatever that call returns.
     */
    public final Object load(String str, ContinuationCallback continuationCallback) {
        QueryTask queryTask = new QueryTask(str, this, 4);
        return DatabaseCalls.runWithContinuation(continuationCallback, this.database, true, false, queryTask);
    }

    /**
     * Maps by ordinal, so reordering DownloadStatus constants changes the stored strings. An
     * unknown ordinal is reported and yields null.
     */
    public static String statusToString(DownloadStatus status) {
        switch(status.ordinal()) {
            case 0:
                return "PENDING";
            case 1:
                return "TRANSCRIBING";
            case 2:
                return "READY";
            case 3:
                return "EMPTY";
            case 4:
                return "FAILED";
        }
        ErrorReporter.reportUnknownStatus();
        return null;
    }

    /**
     * Must stay the inverse of statusToString. An unknown string is reported and yields null; a
     * null value throws NullPointerException.
     */
    public static DownloadStatus stringToStatus(String value) {
        switch(value) {
            case "PENDING":
                return DownloadStatus.PENDING;
            case "EMPTY":
                return DownloadStatus.EMPTY;
            case "READY":
                return DownloadStatus.READY;
            case "TRANSCRIBING":
                return DownloadStatus.TRANSCRIBING;
            case "FAILED":
                return DownloadStatus.FAILED;
        }
        ErrorReporter.reportInvalidValue("Can\'t convert value to enum, unknown value: " + value);
        return null;
    }
}

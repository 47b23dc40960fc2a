package unnamed;

public final class IdRepository {
    public final RetryPolicy database;
    public final QueryFactory queryFactory;

    public IdRepository(RetryPolicy database) {
        this.database = database;
        this.queryFactory = new QueryFactory(3);
    }

    /**
     * Runs task 11 with the tag through DatabaseCalls and casts the result to Long.
     */
    public final Long addTag(String tag) {
        QueryTask queryTask = new QueryTask(11, tag);
        return (Long) DatabaseCalls.runQuery(this.database, true, false, queryTask);
    }
}

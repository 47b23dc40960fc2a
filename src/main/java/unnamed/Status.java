package unnamed;

/** Steps of a backup export. */
public enum Status {
    PREPARING,
    TRANSFERRING,
    FINISHING
}

package unnamed;

/** A recording file named relative to the app's files directory. */
public final class FileRef {
    public final String fileName;

    public FileRef(String fileName) {
        this.fileName = fileName;
    }
}

package unnamed;

/** Receives the result of a backup file picker. */
public interface FileService {
    void onResult(Object result);
}

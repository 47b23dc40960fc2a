package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** Receives each audio entry of a backup being read. */
public interface EntryHandler {
    void handle(String name, InputStream stream) throws IOException;
}

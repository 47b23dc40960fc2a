package unnamed;

import java.io.File;
import java.io.FileFilter;

/** Capture side files: "<id>.wav.capture". */
public final class SidecarFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return file.isFile() && file.getName().endsWith(".capture");
    }
}

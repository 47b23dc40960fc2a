package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Kind 1: opens a note's audio file under the files directory for the backup, or null. */
public final class Downloader {
    public final Context context;
    public final int kind;

    public Downloader(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    public final Object open(RecordingMetadata entry) throws IOException {
        File file = new File(context.getFilesDir(), entry.audioPath);
        return file.isFile() ? new FileInputStream(file) : null;
    }
}

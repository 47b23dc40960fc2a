/*
 * An abstract receiver with one success and one failure callback, plus static helpers. One helper
 * bridges to withContext for Java code. The other maps a file opened through the content resolver
 * into memory.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/** Receives the loaded emoji metadata; mapFile maps a font file read-only. */
public abstract class LoaderSupport {

    public abstract void onLoaded(RecorderAdapter repo);

    public abstract void onFailed(Throwable failure);

    /** Forwards to kotlinx.coroutines.BuildersKt.withContext. */
    public static Object withContext(kotlin.coroutines.CoroutineContext context, kotlin.jvm.functions.Function2 block, kotlin.coroutines.Continuation continuation) {
        // withContext suspends, so continuation must come from a running coroutine, and the
        // returned value may be the suspension marker instead of a result.
        return kotlinx.coroutines.BuildersKt.withContext(context, block, continuation);
    }

    /**
     * Returns null when the resolver gives no descriptor. The mapping covers the whole file and
     * stays valid after the stream and descriptor are closed.
     */
    public static MappedByteBuffer mapFile(Context context, Uri uri) throws Exception {
        try (android.os.ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r", null)) {
            if (fd == null) {
                return null;
            }
            try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
                FileChannel channel = in.getChannel();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
            }
        }
    }
}

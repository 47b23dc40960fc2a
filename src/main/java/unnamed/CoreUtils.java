/*
 * Static helpers that release a resource according to its runtime type, join ints and strings in
 * fixed orders, forward to two Kotlin standard-library functions, and map small integer codes to
 * zero-based values or alignment names. Each method stands alone and shares no state, so they can
 * be called in any order.
 */
package unnamed;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class CoreUtils implements CoreContract {
    /**
     * A null argument matches none of the instanceof checks and ends in the
     * IllegalArgumentException at the bottom.
     */
    public static void closeResource(AutoCloseable qualifier) throws Exception {
        if (qualifier instanceof AutoCloseable) {
            ((AutoCloseable) qualifier).close();
        } else if (qualifier instanceof ExecutorService executorService) {
            // The common ForkJoin pool is returned from untouched and is never shut down here.
            if (qualifier == ForkJoinPool.commonPool()) {
                return;
            }
            boolean terminated = executorService.isTerminated();
            if (terminated) {
                return;
            }
            executorService.shutdown();
            boolean interrupted = false;
            // Waits in one-day slices until termination is confirmed, so an interrupt never ends
            // the wait early.
            while (!terminated) {
                try {
                    terminated = executorService.awaitTermination(1, TimeUnit.DAYS);
                } catch (InterruptedException ee) {
                    // The first interrupt escalates to shutdownNow to cancel running tasks; later
                    // interrupts only resume waiting.
                    if (!interrupted) {
                        executorService.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            // The catch above swallowed the interrupt status, so it is set again for the caller to
            // see.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        } else if (qualifier instanceof TypedArray) {
            ((TypedArray) qualifier).recycle();
        } else if (qualifier instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) qualifier).release();
        } else if (qualifier instanceof MediaDrm) {
            ((MediaDrm) qualifier).release();
        } else {
            // Reached for null and for any type not matched by a branch above.
            throw new IllegalArgumentException();
        }
    }

    public static String concatIntPairWithStrings(int a,
                                                  int b, String c, String d) {
        // Example: (3, 7, "x=", ",y=") gives "x=3,y=7".
        return c + a + d + b;
    }

    public static String concatIntWithString(int a, String b) {
        return b + a;
    }

    public static String concatIntWithStrings(int a, String b, String c) {
        return b + a + c;
    }

    public static String concatStrings(String a, String b, String c) {
        return a + b + c;
    }

    /** Forwards to kotlin.collections.CollectionsKt.collectionSizeOrDefault. */
    public static int collectionSizeOrDefault(Iterable iterable, int defaultSize) {
        return kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, defaultSize);
    }

    /** Forwards to kotlin.io.ByteStreamsKt.copyTo. */
    public static long copy(java.io.InputStream input, java.io.OutputStream output, int bufferSize) {
        return kotlin.io.ByteStreamsKt.copyTo(input, output, bufferSize);
    }

    public static ClassCastException newClassCastException(Iterator oo) {
        // Takes the next element and calls getClass on it, so an exhausted iterator or a null
        // element throws before the message-less ClassCastException is built.
        oo.next().getClass();
        return new ClassCastException();
    }

    public static void requireNull(Object oo) {
        // Any non-null argument goes to ErrorReporter.reportNonNull; null returns with no effect.
        if (oo != null) {
            ErrorReporter.reportNonNull();
        }
    }

    /**
     * Turns a 1-based code into a 0-based one: 3 gives 2, and -1 gives -2. Zero throws
     * NullPointerException through throw null.
     */
    public static int toZeroBased(int type) {
        if (type == 0) {
            throw null;
        }
        return type - 1;
    }

    /**
     * Codes 1 to 9 map to names, with 1 giving NONE. Any other code, including 0, throws
     * NullPointerException.
     */
    public static String alignmentName(int a) {
        switch (a) {
            case 1:
                return "NONE";
            case 2:
                return "LEFT";
            case 3:
                return "TOP";
            case 4:
                return "RIGHT";
            case 5:
                return "BOTTOM";
            case 6:
                return "BASELINE";
            case 7:
                return "CENTER";
            case 8:
                return "CENTER_X";
            case 9:
                return "CENTER_Y";
            default:
                throw null;
        }
    }
}

/*
 * Runs one of six short coroutine bodies, chosen by kind, against a target object: free an LLM
 * context, refresh the keepAudio view's enabled state, wait for the recorder's worker thread and
 * return its result, delete a recording's audio file, release a Whisper context, or read a WAV
 * file from a path. invoke builds a fresh copy through create, with the same target and kind, then
 * runs invokeSuspend on it with Unit. Any failure, checked or not, leaves invokeSuspend through
 * rethrowUnchecked without being wrapped.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import fr.dorlaren.carnetvocal.ui.MoreActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class AudioJob extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Values 0 to 4 pick a matching target type; any other value is treated as 5, the WAV path
     * case, once create copies the job.
     */
    public final int kind;

    /**
     * Its runtime type must match kind, because create and invokeSuspend cast it directly and a
     * mismatch throws ClassCastException.
     */
    public final Object target;

    public AudioJob(Object target, Continuation completion, int kind) {
        // Arity 2 matches the Function2 shape of (scope, continuation).
        super(2, completion);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0:
                // Every case does the same thing: create a new instance for this completion, then
                // run its body once with Unit as the resumed result.
                return ((AudioJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(unit);
            case 1:
                return ((AudioJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(unit);
            case 2:
                return ((AudioJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(unit);
            case 3:
                return ((AudioJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(unit);
            case 4:
                return ((AudioJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(unit);
            default:
                return ((AudioJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(unit);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (this.kind) {
            case 0:
                return new AudioJob((LlmEngine) this.target, completion, 0);
            case 1:
                return new AudioJob((MoreActivity) this.target, completion, 1);
            case 2:
                return new AudioJob((AudioRecorder) this.target, completion, 2);
            case 3:
                return new AudioJob((RecordingSuccess) this.target, completion, 3);
            case 4:
                return new AudioJob((WhisperEngine) this.target, completion, 4);
            default:
                return new AudioJob((String) this.target, completion, 5);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            Unit unit = Unit.INSTANCE;
            boolean enabled = true;
            switch (this.kind) {
                case 0:
                    CoroutineUtils.throwOnFailure(result);
                    ((LlmEngine) this.target).freeContext();
                    return unit;
                case 1:
                    CoroutineUtils.throwOnFailure(result);
                    MoreActivity moreActivity = (MoreActivity) this.target;
                    // A destroyed activity is skipped, so the view is not touched after teardown.
                    if (!moreActivity.isDestroyed()) {
                        View keepAudio = moreActivity.keepAudio;
                        if (keepAudio == null) {
                            ObjectsUtil.throwUninitialized("keepAudio");
                            // Reached only if throwUninitialized returns; throwing null then
                            // raises NullPointerException.
                            throw null;
                        }
                        // The checkbox is enabled only while no request is pending; for example, a
                        // non-null pendingRequest gives setEnabled(false).
                        if (moreActivity.pendingRequest != null) {
                            enabled = false;
                        }
                        keepAudio.setEnabled(enabled);
                    }
                    return unit;
                case 2:
                    CoroutineUtils.throwOnFailure(result);
                    Thread thread = ((AudioRecorder) this.target).worker;
                    if (thread == null) {
                        ObjectsUtil.throwUninitialized("thread");
                        throw null;
                    }
                    // Blocks the calling thread until the worker ends, so the result read next is
                    // the worker's final value; an interruption propagates as
                    // InterruptedException.
                    thread.join();
                    RecordResult recordResult = ((AudioRecorder) this.target).result;
                    if (recordResult != null) {
                        return recordResult;
                    }
                    // A worker that ended without storing a result is reported as an illegal
                    // state; null is returned only if that call returns normally.
                    ErrorReporter.illegalState("session terminée sans résultat");
                    return null;
                case 3:
                    CoroutineUtils.throwOnFailure(result);
                    ((RecordingSuccess) this.target).audioFile.delete();
                    return unit;
                case 4:
                    CoroutineUtils.throwOnFailure(result);
                    // The log line needs both a non-zero native context and verbose mode;
                    // releaseContext runs in every case.
                    if (((WhisperEngine) this.target).getNativeContext() != 0 && ((WhisperEngine) this.target).getVerbose()) {
                        Log.i("WhisperEngine", "contexte rendu à la rédaction");
                    }
                    ((WhisperEngine) this.target).releaseContext();
                    return unit;
                default:
                    CoroutineUtils.throwOnFailure(result);
                    // target is the file path here, and the job's result is whatever WavReader
                    // returns.
                    return WavReader.read((String) this.target);
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as InterruptedException from join pass through unchanged,
            // without a throws clause.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

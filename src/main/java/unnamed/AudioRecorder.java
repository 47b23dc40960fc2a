/*
 * Holds the live state of one recording: the AudioRecord, the WavWriter, the output files and
 * state flows for amplitude and elapsed time. finish closes the writer and turns the written
 * length and any error into a RecordResult, deleting both files when nothing is kept. releaseFocus
 * hands the focus request to the service's Handler, and setSourceOnce lets only the first caller
 * choose the source.
 */
package unnamed;

import android.media.AudioFocusRequest;
import android.media.AudioRecord;
import android.os.Handler;

import java.io.File;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;

public final class AudioRecorder {

    public final RecorderAdapter service;
    public final String recordingId;
    public final long startTimeMs;
    public final AtomicBoolean sourcePending;
    public final AudioRecord recorder;
    public final ArrayList buffers;
    public final WavWriter writer;
    public final File file;
    public final CaptureListener config;
    public final MutableStateFlow amplitude;
    public final MutableStateFlow elapsed;
    public final StateFlow amplitudeFlow;
    public volatile RecordingSource source;
    public Thread worker;
    public volatile boolean stopRequested;
    public volatile RecordResult result;
    public AudioFocusRequest focusRequest;

    public AudioRecorder(RecorderAdapter env, String str, long j, AudioRecord audioRecord, ArrayList arrayList, WavWriter wavWriter, File file, CaptureListener recordConfig) {
        this.service = env;
        this.recordingId = str;
        this.startTimeMs = j;
        this.recorder = audioRecord;
        this.buffers = arrayList;
        this.writer = wavWriter;
        this.file = file;
        this.config = recordConfig;
        // Amplitude starts at 0.0f and elapsed at 0; amplitudeFlow is a read-only view of the
        // amplitude flow.
        this.amplitude = CoroutineUtils.mutableStateFlow(Float.valueOf(0.0f));
        this.elapsed = CoroutineUtils.mutableStateFlow(0L);
        this.amplitudeFlow = FlowKt.asStateFlow(this.amplitude);
        // Stays true until setSourceOnce succeeds; until then the source stays USER.
        this.sourcePending = new AtomicBoolean(true);
        this.source = RecordingSource.USER;
    }

    public final void releaseFocus() {
        AudioFocusRequest audioFocusRequest = this.focusRequest;
        if (audioFocusRequest != null) {
            // The field is cleared before posting, so a second call finds null and posts nothing;
            // the release work then runs on the Handler taken from service.store.
            this.focusRequest = null;
            RecorderAdapter t = this.service;
            ((Handler) t.store).post(new TaskRunnable(this, t, audioFocusRequest));
        }
    }

    public final RecordResult finish(Throwable error) {
        // A close failure is kept rather than thrown, so the duration can still be read and the
        // files deleted.
        Throwable closeResult = null;
        try {
            this.writer.close();
        } catch (Throwable closeError) {
            closeResult = closeError;
        }
        WavWriter fileWriter = this.writer;
        // 32000 octets par seconde de son enregistré.
        long durationMs = fileWriter.dataBytes * 1000L / 32000L;
        File wavFile = fileWriter.file;
        // Below 100 ms with a failed close falls to the WAV-write failure at the end; otherwise
        // below 100 ms gives a failure carrying error if one was passed, or TooShort if not; at
        // 100 ms or more the capture is saved and any error passed in is dropped.
        if (closeResult == null || durationMs >= 100) {
            if (error != null && durationMs < 100) {
                wavFile.delete();
                this.file.delete();
                return new RecordingFailure("le micro a échoué", error);
            } else if (durationMs < 100) {
                wavFile.delete();
                this.file.delete();
                return new TooShortResult(durationMs);
            } else {
                if (closeResult != null) {
                    // When close failed but enough audio was written, the header is repaired in
                    // place; a failure here is ignored and the capture is still saved.
                    try {
                        String absolutePath = wavFile.getAbsolutePath();
                        WavHeaderFixer.fix(absolutePath);
                    } catch (Throwable e) {
                    }
                }
                RecordingMetadata fileInfo = new RecordingMetadata(this.recordingId, this.startTimeMs, ZoneId.systemDefault().getId(), durationMs, "audio/" + wavFile.getName());
                return new CaptureSaved(fileInfo, wavFile, this.file, this.source);
            }
        }
        // Reached only when close failed and under 100 ms was written.
        wavFile.delete();
        this.file.delete();
        Throwable cause = closeResult;
        return new RecordingFailure("écriture du WAV impossible", cause);
    }

    public final void setSourceOnce(RecordingSource recordingSource) {
        // compareAndSet lets exactly one call, even across threads, set the source; later calls
        // change nothing.
        if (this.sourcePending.compareAndSet(true, false)) {
            this.source = recordingSource;
        }
    }
}

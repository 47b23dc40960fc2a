/*
 * Runs one of eleven small tasks, chosen by kind, on a target with one argument. The tasks are:
 * run a queued task and then advance its queue, bind a UUID string, register an observer, push
 * constraint states to listeners, forward an event, notify job listeners, stop a recording,
 * abandon audio focus, deliver a typeface, and dispatch an animation event. The (Runnable,
 * TaskQueue) constructor sets kind 10, which reaches the default branch; that branch behaves like
 * case 0.
 */
package unnamed;

import android.graphics.Typeface;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class TaskRunnable implements Runnable {
    /**
     * 0 to 9 select a case; any other value runs the default queue task.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskRunnable(Runnable argument, TaskQueue target) {
        this.kind = 10;
        this.argument = argument;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                TaskQueue queue = (TaskQueue) this.target;
                Runnable runnable = (Runnable) this.argument;
                try {
                    runnable.run();
                } finally {
                    // The finally block advances the queue even when the task throws, so later
                    // tasks still get scheduled.
                    queue.scheduleNext();
                }
                return;
            case 1:
                LibraryMarker libraryMarker = (LibraryMarker) this.target;
                // The UUID is passed on in its string form.
                String id = ((UUID) this.argument).toString();
                CoroutineUtils.bindId(libraryMarker, id);
                return;
            case 2:
                ObserverHost host = (ObserverHost) this.target;
                HostObserver observer = (HostObserver) this.argument;
                host.registry.register(new ObserverEntry(observer, host));
                return;
            case 3:
                Iterable iterable = (List) this.target;
                ConstraintTracker tracker = (ConstraintTracker) this.argument;
                for (TrackerListener listener : (Iterable<TrackerListener>) iterable) {
                    // The tracker's current state is read again for each listener rather than once
                    // before the loop.
                    Object state = tracker.currentState;
                    ConstraintController controller = listener.controller;
                    // A constrained state sends ConstraintNotMet with the controller's reason;
                    // otherwise the shared ConstraintMet instance is sent.
                    ConstraintState constraintState = controller.isConstrained(state) ? new ConstraintNotMet(controller.getReason()) : ConstraintMet.INSTANCE;
                    StateChannel channel = listener.channel;
                    channel.send(constraintState);
                }
                return;
            case 4:
                ((EventSink) this.target).handle((SinkEvent) this.argument);
                return;
            case 5:
                JobProcessor processor = (JobProcessor) this.target;
                JobId jobId = (JobId) this.argument;
                // Listeners are called while holding processor.lock, in index order, each with
                // false as the second argument.
                synchronized (processor.lock) {
                    ArrayList listeners = processor.listeners;
                    int size = listeners.size();
                    for (int i = 0; i < size; i++) {
                        ((JobListener) listeners.get(i)).onJobFinished(jobId, false);
                    }
                }
                return;
            case 6:
                AudioRecorder audioRecorder = (AudioRecorder) this.target;
                RecordingSource recordingSource = (RecordingSource) this.argument;
                CaptureListener reportProcessor = audioRecorder.config;
                // Only FOCUS_LOST or ERROR stops the recording through the delegate; any other
                // source returns with no effect.
                if (recordingSource == RecordingSource.FOCUS_LOST || recordingSource == RecordingSource.ERROR) {
                    ((StopCallback) reportProcessor.delegate).onStop();
                    return;
                }
                return;
            case 7:
                RecorderAdapter recorderAdapter = (RecorderAdapter) this.target;
                AudioFocusRequest audioFocusRequest = (AudioFocusRequest) this.argument;
                // Any failure from abandoning focus is swallowed, so this task never throws.
                try {
                    ((AudioManager) recorderAdapter.target).abandonAudioFocusRequest(audioFocusRequest);
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 8:
                ((TypefaceReceiver) this.target).onTypeface((Typeface) this.argument);
                return;
            case 9:
                RecorderAdapter adapter = (RecorderAdapter) this.target;
                PendingEvent pendingEvent = (PendingEvent) this.argument;
                ((AnimationController) adapter.target).dispatch(pendingEvent, 3);
                return;
            default:
                Runnable task = (Runnable) this.argument;
                TaskQueue taskQueue = (TaskQueue) this.target;
                try {
                    task.run();
                } finally {
                    taskQueue.scheduleNext();
                }
                return;
        }
    }

    /**
     * Builds a kind 7 task that abandons the given audio focus request through the adapter's
     * AudioManager.
     */
    public TaskRunnable(AudioRecorder audioRecorder, RecorderAdapter recorderAdapter, AudioFocusRequest audioFocusRequest) {
        this.kind = 7;
        this.target = recorderAdapter;
        this.argument = audioFocusRequest;
    }

    /**
     * Builds a kind 6 task, so the recording source decides whether onStop is called.
     */
    public TaskRunnable(AudioRecorder audioRecorder, RecordingSource recordingSource, RecordResult recordResult) {
        this.kind = 6;
        this.target = audioRecorder;
        this.argument = recordingSource;
    }

    /**
     * The general form: callers must pass target and argument types that match the cast in the
     * chosen case.
     */
    public TaskRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
}

/*
 * Packs many unrelated deferred actions into one Runnable. The kind value picks a branch in run(),
 * and target, cast to the type that branch expects, carries its state. The branches cover
 * detaching a view from its parent, a microphone capture loop with level and elapsed reporting and
 * its teardown, lifecycle pause and stop dispatch, hiding a view, cancelling a coroutine job,
 * loading an emoji font for a callback, running a one-shot runnable, stepping spring animations
 * once per Choreographer frame, and recreating an activity. Both fields are final, so an instance
 * takes the same branch every time it is posted or called.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioRecord;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.collection.ArrayMap;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;

import fr.dorlaren.carnetvocal.ui.PreviewActivity;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import kotlinx.coroutines.Job;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch of run(). Any value without its own case, negatives included, falls to
     * the default view-detach branch.
     */
    public final int kind;
    /**
     * State for the chosen branch. If kind and the runtime type of target do not match, the cast
     * in run() throws ClassCastException.
     */
    public final Object target;

    public DispatchRunnable(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                final DetachRequest detachRequest = (DetachRequest) this.target;
                final View view = detachRequest.view;
                // The view is removed only when its parent is a ViewGroup. A view with no parent,
                // or with another kind of parent, is left as it is.
                final ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
                break;
            }
            case 13: {
                final StateRestore stateRestore = (StateRestore) this.target;
                stateRestore.settlingPosted = false;
                final SideSheetBehavior behavior = (SideSheetBehavior) stateRestore.behavior;
                break;
            }
            case 12: {
                final RecordingSource userSource = RecordingSource.USER;
                final AudioRecorder audioRecorder = (AudioRecorder) this.target;
                try {
                    audioRecorder.recorder.startRecording();
                    // 3 is AudioRecord.RECORDSTATE_RECORDING. Any other state after startRecording
                    // means capture did not start, and the throw sends control to the error
                    // teardown below.
                    if (audioRecorder.recorder.getRecordingState() != 3) {
                        throw new IllegalStateException("AudioRecord.startRecording() a échoué");
                    }
                    // One buffer of 1600 16-bit samples is reused for every read.
                    final short[] array = new short[1600];
                    while (true) {
                        // sourcePending is checked before each read. Once it reads false, the loop
                        // ends after the chunk in progress and goes on to the normal teardown.
                        final boolean running = audioRecorder.sourcePending.get();
                        final AudioRecord recorder = audioRecorder.recorder;
                        if (!running) {
                            break;
                        }
                        final int read = recorder.read(array, 0, 1600);
                        // A negative count is an AudioRecord error code. It is turned into an
                        // exception so the catch block tears down with it as the failure.
                        if (read < 0) {
                            throw new IllegalStateException(("AudioRecord.read = " + read).toString());
                        }
                        // Zero samples leaves nothing to write or measure, so the loop goes
                        // straight back to checking sourcePending.
                        if (read == 0) {
                            continue;
                        }
                        // Only the samples just read are written, never the stale tail of the
                        // buffer.
                        audioRecorder.writer.write(array, read);
                        // RMS level of the chunk, normalised to the 16-bit range
                        final float level;
                        if (read <= 0) {
                            level = 0.0f;
                        } else {
                            double sum = 0.0;
                            for (int index = 0; index < read; index++) {
                                final double sample = array[index];
                                sum += sample * sample;
                            }
                            // Example: the two samples 16384 and -16384 give a sum of 2×16384² and
                            // a mean of 16384². The square root is 16384, and 16384/32768 = 0.5
                            // before normalizeLevel.
                            level = StreamUtils.normalizeLevel((float) (Math.sqrt(sum / read) / 32768.0));
                        }
                        audioRecorder.amplitude.setValue(level);
                        // Derived from the bytes written so far. For example, 64000 bytes give
                        // 64000×1000/32000 = 2000; multiplying before dividing avoids truncating
                        // to whole steps of 32000.
                        final long elapsed = audioRecorder.writer.dataBytes * 1000L / 32000L;
                        audioRecorder.elapsed.setValue(elapsed);
                        // stopRequested makes the warning post only once. When elapsed reaches
                        // 150000 the flag is set and a TimeLimitWarning goes to the service's
                        // Handler, so the warning runs there rather than in this loop.
                        if (!audioRecorder.stopRequested && elapsed >= 150000L) {
                            audioRecorder.stopRequested = true;
                            ((Handler) audioRecorder.service.store).post(new TimeLimitWarning(0, audioRecorder));
                        }
                        // Once elapsed reaches 180000, the source is set to MAX_DURATION on each
                        // pass. The loop itself exits only when sourcePending reads false.
                        if (elapsed < 180000L) {
                            continue;
                        }
                        audioRecorder.setSourceOnce(RecordingSource.MAX_DURATION);
                    }
                } catch (final Throwable failure) {
                    // Any throwable from starting, reading, writing or the level update lands
                    // here. The source is marked ERROR before the recorder and effects are
                    // released, and the failure is passed to finish.
                    try {
                        audioRecorder.setSourceOnce(RecordingSource.ERROR);
                    } catch (final Throwable finishFailure) {
                        // If marking the ERROR source itself throws, the same teardown still runs
                        // so the recorder, effects and focus are released. That second throwable
                        // is then rethrown instead of the first.
                        try {
                            // Failures from stop() are swallowed so that release() still runs, for
                            // example when capture never started.
                            audioRecorder.recorder.stop();
                        } catch (final Throwable ignored) {}
                        audioRecorder.recorder.release();
                        // Each effect is released inside its own try, so one failing effect does
                        // not leave the rest held.
                        final ArrayList effects = audioRecorder.buffers;
                        final int size = effects.size();
                        for (int index = 0; index < size; index++) {
                            final AudioEffect effect = (AudioEffect) effects.get(index);
                            try {
                                effect.release();
                            } catch (final Throwable ignored) {}
                        }
                        audioRecorder.releaseFocus();
                        final RecordResult result = audioRecorder.result = audioRecorder.finish(failure);
                        // A stop with the USER source posts nothing here. Every other source gets
                        // a TaskRunnable on the service's Handler carrying that source and the
                        // result, which is already stored on the recorder.
                        if (audioRecorder.source != userSource) {
                            final RecordingSource source = audioRecorder.source;
                            ((Handler) audioRecorder.service.store).post(new TaskRunnable(audioRecorder, source, result));
                        }
                        throw finishFailure;
                    }
                    try {
                        audioRecorder.recorder.stop();
                    } catch (final Throwable ignored) {}
                    audioRecorder.recorder.release();
                    final ArrayList effects = audioRecorder.buffers;
                    final int size = effects.size();
                    for (int index = 0; index < size; index++) {
                        final AudioEffect effect = (AudioEffect) effects.get(index);
                        try {
                            effect.release();
                        } catch (final Throwable ignored) {}
                    }
                    audioRecorder.releaseFocus();
                    // Error exit: the original failure is what finish receives.
                    final RecordResult result = audioRecorder.result = audioRecorder.finish(failure);
                    if (audioRecorder.source != userSource) {
                        final RecordingSource source = audioRecorder.source;
                        ((Handler) audioRecorder.service.store).post(new TaskRunnable(audioRecorder, source, result));
                    }
                    break;
                }
                try {
                    audioRecorder.recorder.stop();
                } catch (final Throwable ignored) {}
                audioRecorder.recorder.release();
                final ArrayList effects = audioRecorder.buffers;
                final int size = effects.size();
                for (int index = 0; index < size; index++) {
                    final AudioEffect effect = (AudioEffect) effects.get(index);
                    try {
                        effect.release();
                    } catch (final Throwable ignored) {}
                }
                audioRecorder.releaseFocus();
                // Normal exit, reached when the loop saw sourcePending false: finish receives null
                // as the failure.
                final RecordResult result = audioRecorder.result = audioRecorder.finish(null);
                if (audioRecorder.source != userSource) {
                    final RecordingSource source = audioRecorder.source;
                    ((Handler) audioRecorder.service.store).post(new TaskRunnable(audioRecorder, source, result));
                }
                break;
            }
            case 11: {
                final LifecycleTracker lifecycleTracker = (LifecycleTracker) this.target;
                final LifecycleRegistry registry = lifecycleTracker.registry;
                // With no resumed activities, ON_PAUSE is sent and pauseSent is recorded. ON_STOP
                // below needs both zero started activities and pauseSent true, so this branch
                // never sends a stop without that flag.
                if (lifecycleTracker.resumedCount == 0) {
                    lifecycleTracker.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (lifecycleTracker.startedCount == 0 && lifecycleTracker.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    lifecycleTracker.stopSent = true;
                    break;
                }
                break;
            }
            case 10: {
                final PreviewActivity previewActivity = (PreviewActivity) this.target;
                final int initToken = PreviewActivity.initToken;
                previewActivity.showPages();
                break;
            }
            case 9: {
                final HideTask hideTask = (HideTask) this.target;
                final DispatchRunnable pending = (DispatchRunnable) hideTask.pendingRunnable;
                // The pending runnable is cancelled on the handler first, so it cannot fire after
                // the view is hidden, and then the reference is cleared. 8 is View.GONE.
                if (pending != null) {
                    ((Handler) hideTask.handler).removeCallbacks(pending);
                }
                hideTask.pendingRunnable = null;
                ((View) hideTask.view).setVisibility(8);
                break;
            }
            case 8: {
                final MaterialButton button = (MaterialButton) this.target;
                break;
            }
            case 7: {
                final Job job = (Job) this.target;
                // A null target does nothing. cancel(null) cancels the job with the default
                // cancellation cause.
                if (job != null) {
                    job.cancel(null);
                    break;
                }
                break;
            }
            case 6: {
                final Iterator iterator = ((TaskQueue) this.target).pending.iterator();
                if (iterator.hasNext()) {
                    throw CastErrors.newClassCastException(iterator);
                }
                break;
            }
            case 5: {
                // Loads the emoji font and hands the resulting metadata to the registered callback
                final FontLoader fontLoader = (FontLoader) this.target;
                // With no callback to deliver to, the method returns without fetching and without
                // running cleanup.
                synchronized (fontLoader.lock) {
                    if (fontLoader.callback == null) {
                        return;
                    }
                }
                Throwable failure;
                try {
                    final FontResult font = fontLoader.fetchFonts();
                    final int resultCode = font.resultCode;
                    if (resultCode == 2) {
                        synchronized (fontLoader.lock) {}
                    }
                    // 0 is the only accepted result code. Any other code becomes an exception that
                    // is handled by the failure path below.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    final RecorderAdapter repo;
                    try {
                        final Method traceMethod = TraceMethods.methodCache;
                        // Every Trace.beginSection is paired with an endSection in a finally, so
                        // the sections stay balanced even when a step throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        final Context context = fontLoader.context;
                        final FontResult[] fonts = new FontResult[]{font};
                        final TypefaceImpl typefaceImpl = TypefaceProvider.impl;
                        Trace.beginSection("TypefaceCompat.createFromFontInfo");
                        final Typeface typeface;
                        try {
                            typeface = TypefaceProvider.impl.createFromFontInfo(context, fonts, 0);
                        } finally {
                            Trace.endSection();
                        }
                        final MappedByteBuffer buffer = LoaderSupport.mapFile(fontLoader.context, font.uri);
                        // Both the typeface and the memory-mapped font file are required; if
                        // either is missing, the load fails.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        Trace.beginSection("EmojiCompat.MetadataRepo.create");
                        try {
                            // Metadata read from the mapped buffer is paired with the typeface in
                            // the RecorderAdapter that is handed to the callback.
                            repo = new RecorderAdapter(typeface, TypefaceImpl.readMetadata(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock, because its last check came
                    // before the unlocked fetch and build. A throwable from onLoaded is caught
                    // below and reported through onFailed.
                    synchronized (fontLoader.lock) {
                        final LoaderSupport callback = fontLoader.callback;
                        if (callback != null) {
                            callback.onLoaded(repo);
                        }
                    }
                    // cleanup runs after both success and failure. Only the early return for a
                    // null callback skips it.
                    fontLoader.cleanup();
                    return;
                } catch (final Throwable t) {
                    failure = t;
                }
                // Failure path: the throwable from fetching, building or the success callback goes
                // to onFailed under the same lock.
                synchronized (fontLoader.lock) {
                    final LoaderSupport callback = fontLoader.callback;
                    if (callback != null) {
                        callback.onFailed(failure);
                    }
                }
                fontLoader.cleanup();
                break;
            }
            case 4:
                ViewHelper.runPending((ViewHelper) this.target);
                break;
            case 3: {
                final PendingRunnable pendingRunnable = (PendingRunnable) this.target;
                final Runnable runnable = pendingRunnable.runnable;
                // The stored runnable is cleared right after it runs, so a repeated call does
                // nothing. If run() throws, the field stays set.
                if (runnable != null) {
                    runnable.run();
                    pendingRunnable.runnable = null;
                    break;
                }
                break;
            }
            case 2:
                ((CarouselLayoutManager) this.target).notifyItemSizeChanged();
                break;
            case 1: {
                // Advances every registered spring animation by one frame
                final AnimationScheduler animationScheduler = (AnimationScheduler) ((AnimationScheduler) this.target).host.target;
                final long uptimeMillis = SystemClock.uptimeMillis();
                final ArrayList animations = animationScheduler.animations;
                // An animation whose lastTimes entry is at or after this moment waits for a later
                // frame. An earlier entry is removed and the animation steps now.
                final long frameStartMillis = SystemClock.uptimeMillis();
                // The list is walked by index, with size() read on each pass. Finished animations
                // are nulled rather than removed, so indices stay valid during the walk.
                for (int k = 0; k < animations.size(); ++k) {
                    final SpringAnimation springAnimation = (SpringAnimation) animations.get(k);
                    // Null slots are left by animations that ended earlier and are skipped.
                    if (springAnimation != null) {
                        final ArrayMap lastTimes = animationScheduler.lastTimes;
                        final Long startTime = (Long) lastTimes.get(springAnimation);
                        if (startTime != null) {
                            if (startTime >= frameStartMillis) {
                                continue;
                            }
                            lastTimes.remove(springAnimation);
                        }
                        final long lastFrameTime = springAnimation.mLastFrameTime;
                        // On the first frame only the time is recorded and the current value
                        // applied, so the next frame has a real delta to work with.
                        if (lastFrameTime == 0L) {
                            springAnimation.mLastFrameTime = uptimeMillis;
                            springAnimation.setPropertyValue(springAnimation.mValue);
                        }
                        else {
                            springAnimation.mLastFrameTime = uptimeMillis;
                            final float durationScale = AnimationScheduler.getInstance().durationScale;
                            long deltaT;
                            // A duration scale of 0 makes the step Integer.MAX_VALUE long.
                            // Otherwise the elapsed time is divided by the scale; for example, 16
                            // ms at scale 0.5 becomes 32.
                            if (durationScale == 0.0f) {
                                deltaT = Integer.MAX_VALUE;
                            }
                            else {
                                deltaT = (long) ((uptimeMillis - lastFrameTime) / durationScale);
                            }
                            final boolean endRequested = springAnimation.mEndRequested;
                            final float pendingPosition = springAnimation.mPendingPosition;
                            boolean finished;
                            // An end request snaps straight to the final position and zeroes the
                            // velocity. It first adopts any pending target, where Float.MAX_VALUE
                            // means there is none.
                            if (endRequested) {
                                if (pendingPosition != Float.MAX_VALUE) {
                                    springAnimation.mSpring.mFinalPosition = pendingPosition;
                                    springAnimation.mPendingPosition = Float.MAX_VALUE;
                                }
                                springAnimation.mValue = (float) springAnimation.mSpring.mFinalPosition;
                                springAnimation.mVelocity = 0.0f;
                                springAnimation.mEndRequested = false;
                                finished = true;
                            }
                            else {
                                final SpringForce spring = springAnimation.mSpring;
                                final float currentValue = springAnimation.mValue;
                                final float currentVelocity = springAnimation.mVelocity;
                                float newValue;
                                // A target changed mid-flight splits the step: half the delta
                                // moves toward the old final position, then the pending position
                                // becomes final for the second half. Because the halves use
                                // integer division, 16 ms gives 8 + 8 and 17 ms also gives 8 + 8.
                                if (pendingPosition != Float.MAX_VALUE) {
                                    final long halfDeltaT = deltaT / 2L;
                                    final SpringState firstHalf = spring.updateValues(currentValue, currentVelocity, halfDeltaT);
                                    final SpringForce updatedSpring = springAnimation.mSpring;
                                    updatedSpring.mFinalPosition = springAnimation.mPendingPosition;
                                    springAnimation.mPendingPosition = Float.MAX_VALUE;
                                    final SpringState secondHalf = updatedSpring.updateValues(firstHalf.value, firstHalf.velocity, halfDeltaT);
                                    newValue = secondHalf.value;
                                    springAnimation.mValue = newValue;
                                    springAnimation.mVelocity = secondHalf.velocity;
                                }
                                else {
                                    final SpringState state = spring.updateValues(currentValue, currentVelocity, deltaT);
                                    newValue = state.value;
                                    springAnimation.mValue = newValue;
                                    springAnimation.mVelocity = state.velocity;
                                }
                                // The value is clamped into [mMinValue, mMaxValue] before the rest
                                // test, so a value pushed past a bound is judged at that bound.
                                springAnimation.mValue = Math.max(newValue, springAnimation.mMinValue);
                                final float clampedValue = springAnimation.mValue = Math.min(springAnimation.mValue, springAnimation.mMaxValue);
                                final float velocity = springAnimation.mVelocity;
                                final SpringForce currentSpring = springAnimation.mSpring;
                                // The spring is at rest only when both its speed and its distance
                                // to the final position are under the spring's thresholds. The
                                // value then snaps exactly onto the final position.
                                if (Math.abs(velocity) < currentSpring.mVelocityThreshold && Math.abs(clampedValue - (float) currentSpring.mFinalPosition) < currentSpring.mValueThreshold) {
                                    springAnimation.mValue = (float) springAnimation.mSpring.mFinalPosition;
                                    springAnimation.mVelocity = 0.0f;
                                    finished = true;
                                }
                                else {
                                    finished = false;
                                }
                            }
                            // The value is clamped again after either path, so a snapped or ended
                            // value also stays within bounds before it is applied to the property.
                            springAnimation.mValue = Math.min(springAnimation.mValue, springAnimation.mMaxValue);
                            final float frameValue = springAnimation.mValue = Math.max(springAnimation.mValue, springAnimation.mMinValue);
                            springAnimation.setPropertyValue(frameValue);
                            // An animation that is still moving stays registered for the next
                            // frame.
                            if (!finished) {
                                continue;
                            }
                            final ArrayList endListeners = springAnimation.mEndListeners;
                            springAnimation.mRunning = false;
                            final AnimationScheduler instance = AnimationScheduler.getInstance();
                            // Finishing unregisters the animation through the scheduler singleton
                            // by nulling its slot and setting needsCleanup. The frame time and
                            // start-value flag are reset so a restart begins again with a first
                            // frame.
                            instance.lastTimes.remove(springAnimation);
                            final ArrayList scheduledAnimations = instance.animations;
                            final int index = scheduledAnimations.indexOf(springAnimation);
                            if (index >= 0) {
                                scheduledAnimations.set(index, null);
                                instance.needsCleanup = true;
                            }
                            springAnimation.mLastFrameTime = 0L;
                            springAnimation.mStartValueIsSet = false;
                            // Each non-null end listener is treated as a
                            // ProgressAnimationListener. The progress bar reacts only when its
                            // drawable sits at level 10000, the Drawable maximum.
                            for (int l = 0; l < endListeners.size(); ++l) {
                                if (endListeners.get(l) != null) {
                                    final ProgressAnimationListener progressAnimationListener = (ProgressAnimationListener) endListeners.get(l);
                                    final float endValue = springAnimation.mValue;
                                    final DelayedProgressBar progressBar = progressAnimationListener.progressBar;
                                    if (progressBar.getProgressDrawable() != null && progressBar.getProgressDrawable().getLevel() == 10000) {
                                        final Runnable hideTask = progressBar.hideTask;
                                        // A bar that isn't visible only loses its pending show
                                        // task. A visible bar is hidden once minHideDelay has
                                        // passed since showStartTime; for example, a bar shown 200
                                        // ms ago with a 500 ms minimum posts the hide after 300
                                        // ms.
                                        if (progressBar.getVisibility() != 0) {
                                            progressBar.removeCallbacks(progressBar.showTask);
                                        }
                                        else {
                                            progressBar.removeCallbacks(hideTask);
                                            final long elapsed = SystemClock.uptimeMillis() - progressBar.showStartTime;
                                            final long minHideDelay = progressBar.minHideDelay;
                                            if (elapsed >= minHideDelay) {
                                                hideTask.run();
                                            }
                                            else {
                                                progressBar.postDelayed(hideTask, minHideDelay - elapsed);
                                            }
                                        }
                                    }
                                }
                            }
                            // Null listeners are pruned from the end backwards, so each removal
                            // does not shift indices still to be visited.
                            for (int l = endListeners.size() - 1; l >= 0; --l) {
                                if (endListeners.get(l) == null) {
                                    endListeners.remove(l);
                                }
                            }
                        }
                    }
                }
                // Compaction waits until the walk is over and removes null slots backwards. If the
                // list is empty on API 33 or later, the duration-scale listener is unregistered
                // and its holder cleared.
                if (animationScheduler.needsCleanup) {
                    for (int n = animations.size() - 1; n >= 0; --n) {
                        if (animations.get(n) == null) {
                            animations.remove(n);
                        }
                    }
                    if (animations.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        final FrameHost durationHost = animationScheduler.durationHost;
                        ValueAnimator.unregisterDurationScaleChangeListener((ValueAnimator.DurationScaleChangeListener) durationHost.target);
                        durationHost.target = null;
                    }
                    animationScheduler.needsCleanup = false;
                }
                // While any animation remains, the scheduler's frame runnable is posted to the
                // Choreographer for the next frame, which keeps the loop going. An empty list ends
                // it.
                if (animations.size() > 0) {
                    final FrameHost frameHost = animationScheduler.frameHost;
                    final DispatchRunnable frame = animationScheduler.frame;
                    ((Choreographer) frameHost.target).postFrameCallback(new FrameCallback(frame));
                    break;
                }
                break;
            }
            case 0: {
                final Activity activity = (Activity) this.target;
                // An activity that is finishing is left alone.
                if (activity.isFinishing()) {
                    return;
                }
                final Handler handler = ReflectionCache.handler;
                final Method method = ReflectionCache.method;
                final int sdkInt = Build.VERSION.SDK_INT;
                // API 28 and later use the platform recreate() directly.
                if (sdkInt >= 28) {
                    activity.recreate();
                    return;
                }
                // On API 26/27 the relaunch goes through the hidden method; any failure falls back to recreate()
                if ((sdkInt != 26 && sdkInt != 27 || method != null)
                        && (ReflectionCache.callbacks != null || ReflectionCache.host != null)) {
                    try {
                        // The token read through activitiesField and the object read through
                        // instanceField must both be non-null. Otherwise control falls through to
                        // the plain recreate() at the end.
                        final Object token = ReflectionCache.activitiesField.get(activity);
                        if (token != null) {
                            final Object activityThread = ReflectionCache.instanceField.get(activity);
                            if (activityThread != null) {
                                final Application application = activity.getApplication();
                                final LifecycleCallbacks lifecycleCallbacks = new LifecycleCallbacks(activity);
                                // The lifecycle callbacks are registered, and the first
                                // PostRunnable is queued, before the relaunch call is made.
                                application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                                handler.post(new PostRunnable(lifecycleCallbacks, token, 1, false));
                                final boolean relaunch = sdkInt == 26 || sdkInt == 27;
                                try {
                                    if (relaunch) {
                                        // The reflective call passes the token, with fixed null,
                                        // zero and false values for its other eight arguments.
                                        method.invoke(activityThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                    }
                                    else {
                                        activity.recreate();
                                    }
                                }
                                finally {
                                    // This PostRunnable is posted in finally, so it is queued even
                                    // if the relaunch call throws.
                                    handler.post(new PostRunnable(application, lifecycleCallbacks, 2, false));
                                }
                                return;
                            }
                        }
                    }
                    catch (final Throwable ignored) {}
                }
                // Reached when the reflective path was not usable or any step in it threw;
                // recreate() is the fallback.
                activity.recreate();
                break;
            }
        }
    }
}

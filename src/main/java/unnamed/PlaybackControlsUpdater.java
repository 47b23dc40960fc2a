/*
 * Packs several three-argument callbacks into one class, and the branch fixed at construction
 * picks which one runs. Branch 0 resumes a captured continuation with the first argument as a
 * failure. Branch 1 unlocks a captured mutex, and any branch number not listed disposes a captured
 * handle. Branch 2 refreshes the play button, position text and progress bar of a captured
 * NoteActivity from a playback state and two millisecond values. The captured object must have the
 * type its branch casts to.
 */
package unnamed;

import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import fr.dorlaren.carnetvocal.ui.NoteActivity;

import java.util.Arrays;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.sync.Mutex;
import java.util.Locale;

/**
 * Single Function3 whose behaviour is selected by branch; captured holds the one object that
 * branch works on, and every branch returns Unit.INSTANCE after its side effect.
 */
public final class PlaybackControlsUpdater implements Function3 {
    public final int branch;
    public final Object captured;

    /**
     * Always selects branch 1, the mutex unlock.
     */
    public PlaybackControlsUpdater(Mutex lock, Object owner) {
        this.branch = 1;
        this.captured = lock;
    }

    @Override
    public final Object invoke(Object aArg1, Object aArg2, Object aArg3) {
        int n = this.branch;
        Unit coroutineSingletons = Unit.INSTANCE;
        Object object = this.captured;
        switch (n) {
            case 0 -> {
                CancellableContinuationImpl cancellableContinuationImpl = (CancellableContinuationImpl)object;
                Throwable th = (Throwable)aArg1;
                CoroutineContext coroutineContext = (CoroutineContext)aArg3;
                // The throwable is wrapped as a Result failure, so the continuation resumes by
                // throwing it.
                cancellableContinuationImpl.resumeWith(ResultKt.createFailure(th));
                return coroutineSingletons;
            }
            case 1 -> {
                Mutex lock = (Mutex)object;
                Throwable th2 = (Throwable)aArg1;
                Object coroutineSingletons2 = aArg2;
                CoroutineContext coroutineContext2 = (CoroutineContext)aArg3;
                // Unlocks with no owner token, whatever the cause passed in.
                lock.unlock(null);
                return coroutineSingletons;
            }
            case 2 -> {
                NoteActivity activity = (NoteActivity)object;
                PlayerState playbackState = (PlayerState)aArg1;
                int intValue = (Integer)aArg2;
                int intValue2 = (Integer)aArg3;
                int flag = NoteActivity.DEFAULT_FLAGS;
                // Label and icon resources for the play button, chosen by playback state
                Pair labelPair = switch (playbackState.ordinal()) {
                    // Ordinals 1 and 3 each get their own label and icon; every other ordinal uses
                    // the default pair.
                    case 1 -> {
                        Integer label = Integer.valueOf(2131755145);
                        Integer icon = Integer.valueOf(2131165364);
                        yield new Pair(label, icon);
                    }
                    case 3 -> {
                        Integer label = Integer.valueOf(2131755147);
                        Integer icon = Integer.valueOf(2131165366);
                        yield new Pair(label, icon);
                    }
                    default -> {
                        Integer label = Integer.valueOf(2131755146);
                        Integer icon = Integer.valueOf(2131165365);
                        yield new Pair(label, icon);
                    }
                };
                int intValue3 = ((Number)labelPair.getFirst()).intValue();
                int intValue4 = ((Number)labelPair.getSecond()).intValue();
                TextView textView = activity.playButton;
                // Each view field is read again and null-checked before use, and throws a
                // not-initialized error if the view has not been bound yet.
                if (textView == null) {
                    ObjectsUtil.throwNotInitialized("playButton");
                    throw null;
                }
                textView.setText(intValue3);
                MaterialButton materialButton = activity.playButton;
                if (materialButton == null) {
                    ObjectsUtil.throwNotInitialized("playButton");
                    throw null;
                }
                materialButton.setIconResource(intValue4);
                MaterialButton materialButton2 = activity.playButton;
                if (materialButton2 == null) {
                    ObjectsUtil.throwNotInitialized("playButton");
                    throw null;
                }
                // Only the ERROR state disables the button.
                materialButton2.setEnabled(playbackState != PlayerState.ERROR);
                TextView textView2 = activity.playPosition;
                if (textView2 == null) {
                    ObjectsUtil.throwNotInitialized("playPosition");
                    throw null;
                }
                Object[] objArr = new Object[2];
                // Milliseconds are cut to whole seconds and split into minutes and two-digit
                // seconds, with narrow no-break spaces around the colon. For example, 125000 ms
                // gives "2 : 05".
                int i = intValue / 1000;
                Object[] objArr2 = new Object[2];
                objArr2[0] = Integer.valueOf(i / 60);
                objArr2[1] = Integer.valueOf(i % 60);
                Object[] result = Arrays.copyOf(objArr2, 2);
                Locale DEFAULT_LOCALE = DateFormats.LOCALE;
                objArr[0] = String.format(DEFAULT_LOCALE, "%d\u202f:\u202f%02d", result);
                Object[] objArr3 = new Object[2];
                int i2 = intValue2 / 1000;
                objArr3[0] = Integer.valueOf(i2 / 60);
                objArr3[1] = Integer.valueOf(i2 % 60);
                Object[] result2 = Arrays.copyOf(objArr3, 2);
                objArr[1] = String.format(DEFAULT_LOCALE, "%d\u202f:\u202f%02d", result2);
                // The two formatted times fill the string resource's two arguments, the first
                // value before the second.
                textView2.setText(activity.getString(2131755127, objArr));
                LinearProgressIndicator linearProgressIndicator = activity.playProgress;
                if (linearProgressIndicator == null) {
                    ObjectsUtil.throwNotInitialized("playProgress");
                    throw null;
                }
                // The first value is scaled to the bar's maximum in long arithmetic, so the
                // product cannot overflow an int. For example, 30000 of 120000 with a maximum of
                // 100 gives 25. A second value of zero or less shows 0.
                linearProgressIndicator.setProgress(intValue2 > 0 ? (int) (((long) intValue) * linearProgressIndicator.getMax() / intValue2) : 0);
                return coroutineSingletons;
            }
            default -> {
                DisposableHandle disposableHandle = (DisposableHandle)object;
                Throwable th3 = (Throwable)aArg1;
                Object coroutineSingletons3 = aArg2;
                CoroutineContext coroutineContext3 = (CoroutineContext)aArg3;
                // The handle is disposed whatever arguments are passed.
                disposableHandle.dispose();
                return coroutineSingletons;
            }
        }
    }

    /**
     * General constructor for any branch. A captured object of the wrong type fails with a
     * ClassCastException only when invoke runs.
     */
    public PlaybackControlsUpdater(int i, Object obj) {
        this.branch = i;
        this.captured = obj;
    }
}

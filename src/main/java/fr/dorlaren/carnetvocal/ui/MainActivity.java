/*
 * Drives a single-screen voice-note recorder: one `StateHolder` keeps the current `RecordState`
 * (idle, recording, stopping, done or blocked), and `refreshState` redraws the record block, its
 * panels and its accessibility texts from that state. Actions come in as `UiEffect` lists through
 * `handleEffects`. That method handles them in order: it starts or stops capture, saves or
 * discards the pending capture, vibrates and toggles keep-screen-on, then refreshes the views.
 * Long-running work runs as coroutines, either on the lifecycle scope or on the activity's own
 * `scope`. The jobs for recording, timing and clearing announcements are kept in fields so they
 * can be cancelled or replaced.
 */
package fr.dorlaren.carnetvocal.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import fr.dorlaren.carnetvocal.App;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.SupervisorKt;

import unnamed.ActivityCallback;
import unnamed.ActivityFunction;
import unnamed.DiscardCaptureCoroutine;
import unnamed.AnnounceRequest;
import unnamed.AppInitializer;
import unnamed.AppPreferences;
import unnamed.AppContextHolder;
import unnamed.BannerProgressCoroutine;
import unnamed.BlockReason;
import unnamed.BaseActivity;
import unnamed.BlockedState;
import unnamed.CaptureResult;
import unnamed.ClearErrorStateCoroutine;
import unnamed.ClickListener;
import unnamed.CoroutineUtils;
import unnamed.DoneReason;
import unnamed.DoneState;
import unnamed.ErrorReporter;
import unnamed.ErrorResult;
import unnamed.FooterBinding;
import unnamed.HearingLevel;
import unnamed.IdleState;
import unnamed.NoteBanner;
import unnamed.KeepScreenOn;
import unnamed.LifecycleScopes;
import unnamed.ListConstants;
import unnamed.ListUtils;
import unnamed.LocaleProvider;
import unnamed.LowStorage;
import unnamed.MainStartupJob;
import unnamed.MicBusy;
import unnamed.MicPermissionDenied;
import unnamed.ObjectsUtil;
import unnamed.ProgressSource;
import unnamed.RecordState;
import unnamed.RecorderAdapter;
import unnamed.RecorderException;
import unnamed.Recording;
import unnamed.RecordingMetadata;
import unnamed.RecordingListAdapter;
import unnamed.ResultCallback;
import unnamed.SaveRecordingCoroutine;
import unnamed.SaveRequest;
import unnamed.SplashInstaller;
import unnamed.StartRequest;
import unnamed.StateHolder;
import unnamed.StopReason;
import unnamed.StopRequest;
import unnamed.StoppingState;
import unnamed.VoiceLevelCoroutine;
import unnamed.UiEffect;
import unnamed.UnexpectedFailure;
import unnamed.VibrateRequest;
import unnamed.ViewInsetsProvider;
import unnamed.BannerSpec;
import unnamed.CursorUtil;
import unnamed.ObjectsUtil;

/**
 * Most view fields are bound in onCreate and checked on each read with
 * `ObjectsUtil.throwUninitialized`, so using them before onCreate fails loudly instead of
 * returning null. The recording-session fields (`pendingRecording`, `levelAnnounced`, `lastLevel`,
 * `lastAnnounceTime`, `lastSpokenSecond`) pace the spoken accessibility updates and are reset when
 * a capture starts.
 */
public final class MainActivity extends BaseActivity {
    public static volatile boolean initialized;
    public View rootView;
    public FrameLayout recordBlock;
    public View readyView;
    public View recordingView;
    public View doneView;
    public View blockedView;
    public TextView chronoText;
    public TextView levelText;
    public ViewGroup contentContainer;
    public View dotView;
    public TextView chronoA11yText;
    public TextView levelA11yText;
    public TextView announceA11yText;
    public View listHeader;
    public View modelBanner;
    public View synthesisBanner;
    public FooterBinding footerBinding;
    public RecordingListAdapter adapter;
    public Job recordingJob;
    public Job timerJob;
    public Job announceJob;
    public ObjectAnimator dotAnimator;
    /**
     * Capture waiting for a decision; both saveRecording and announceCompletion read it and set it
     * to null before acting, so a second call finds nothing and returns.
     */
    public CaptureResult pendingRecording;
    public boolean levelAnnounced;
    public HearingLevel lastLevel;
    public long lastAnnounceTime;
    public final Lazy recorderLazy;
    public final StateHolder stateHolder;
    public final RecorderAdapter permissionHelper;
    public final Lazy prefsLazy;
    public final ActivityResultLauncher permissionLauncher;
    public final CoroutineScope scope;
    /**
     * Last whole second of elapsed time that was announced; it starts at -1 so the announcement at
     * second 0 of a session still fires.
     */
    public int lastSpokenSecond;
    public final ActivityResultLauncher startLauncher;
    public final NoteBanner banner = new NoteBanner(this);

    /**
     * Activity-result launchers are registered here in the constructor because the platform
     * requires registration before the activity reaches STARTED. The state holder starts in
     * `IdleState`. The view-model and preferences are lazy, so neither is built until first read.
     */
    public MainActivity() {
        final ActivityFunction recorderFactory = new ActivityFunction(this, 1);
        this.recorderLazy = LazyKt.lazy(recorderFactory);
        final StateHolder holder = new StateHolder();
        holder.state = IdleState.INSTANCE;
        this.stateHolder = holder;
        this.permissionHelper = new RecorderAdapter(this, new ActivityCallback(this, 2));
        final ActivityFunction prefsFactory = new ActivityFunction(this, 2);
        this.prefsLazy = LazyKt.lazy(prefsFactory);
        final ResultCallback permissionCallback = new ResultCallback(3);
        this.permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), permissionCallback);
        // A SupervisorJob means a failing child coroutine does not cancel its siblings.
        // `Main.immediate` runs a launched block at once when the caller is already on the main
        // thread, instead of posting it.
        final CompletableJob dispatcher = SupervisorKt.SupervisorJob(null);
        final MainCoroutineDispatcher main = Dispatchers.getMain();
        this.scope = CoroutineScopeKt.CoroutineScope(dispatcher.plus(main.getImmediate()));
        this.lastSpokenSecond = -1;
        final ResultCallback startCallback = new ResultCallback(4);
        this.startLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), startCallback);
    }

    /**
     * Binds every view, wires click listeners and the recordings list, and adjusts the layout for
     * large font scales. It then hides the root, launches the startup job and draws the initial
     * idle state. Each `getClass()` call after `findViewById` dereferences the result, so a
     * missing view id throws a NullPointerException here rather than at first use.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        SplashInstaller.install(this);
        super.onCreate(savedInstanceState);
        this.setContentView(2131492892);
        final View c = findViewById(2131296571);
        c.getClass();
        this.rootView = c;
        final View d = findViewById(2131296761);
        d.getClass();
        this.recordBlock = (FrameLayout) d;
        final View i = findViewById(2131296772);
        i.getClass();
        this.readyView = i;
        final View j = findViewById(2131296776);
        j.getClass();
        this.recordingView = j;
        final View k = findViewById(2131296765);
        k.getClass();
        this.doneView = k;
        final View l = findViewById(2131296762);
        l.getClass();
        this.blockedView = l;
        final View m = findViewById(2131296764);
        m.getClass();
        this.chronoText = (TextView) m;
        final View n = findViewById(2131296770);
        n.getClass();
        this.levelText = (TextView) n;
        final View o = findViewById(2131296941);
        o.getClass();
        this.contentContainer = (ViewGroup) o;
        final View p = findViewById(2131296769);
        p.getClass();
        this.dotView = p;
        final View q = findViewById(2131296401);
        q.getClass();
        this.chronoA11yText = (TextView) q;
        final View r = findViewById(2131296564);
        r.getClass();
        this.levelA11yText = (TextView) r;
        final View s = findViewById(2131296340);
        s.getClass();
        this.announceA11yText = (TextView) s;
        final View t = findViewById(2131296549);
        t.getClass();
        this.listHeader = t;
        final View u = findViewById(2131296609);
        u.getClass();
        this.modelBanner = u;
        final View v = findViewById(2131296867);
        v.getClass();
        this.synthesisBanner = v;
        // The footer binding wraps its view with `requireNonNull`, which gives the same fail-fast
        // behaviour as the `getClass()` checks.
        this.footerBinding = new FooterBinding(Objects.requireNonNull(findViewById(2131296604)));
        final ViewInsetsProvider insets = ViewInsetsProvider.INSTANCE;
        final View root = this.rootView;
        if (root == null) {
            ObjectsUtil.throwUninitialized("root");
            throw null;
        }
        // Window insets become padding on the root and margin or padding on a few inner views, so
        // content clears the system bars; the integer flags choose which sides, as defined by
        // `ViewInsetsProvider`.
        ViewInsetsProvider.applyWindowInsetPadding(insets, root, 14);
        final View a = findViewById(2131296522);
        a.getClass();
        insets.applyWindowInsetMargin(a);
        final View b = findViewById(2131296902);
        b.getClass();
        ViewCompat.setAccessibilityHeading(b, true);
        final View e = findViewById(2131296552);
        e.getClass();
        ViewCompat.setAccessibilityHeading(e, true);
        final View f = findViewById(2131296472);
        f.getClass();
        ViewInsetsProvider.applyWindowInsetPadding(insets, f, 2);
        CoroutineUtils.setupFooter(this, f);
        final View g = this.recordBlock;
        if (g == null) {
            ObjectsUtil.throwUninitialized("recordBlock");
            throw null;
        }
        // Each `ClickListener` is the same class, told apart by its index (0 to 5). Index 0 goes
        // on the whole record block, which refreshState makes clickable only while idle or
        // recording.
        g.setOnClickListener(new ClickListener(this, 0));
        findViewById(2131296372).setOnClickListener(new ClickListener(this, 1));
        findViewById(2131296740).setOnClickListener(new ClickListener(this, 2));
        final View h = this.modelBanner;
        if (h == null) {
            ObjectsUtil.throwUninitialized("modelBanner");
            throw null;
        }
        // Both banners contain a child with the same id, so each banner's own subtree is searched.
        // bindBanner later looks up that same id as the banner's action button.
        h.findViewById(2131296613).setOnClickListener(new ClickListener(this, 3));
        final View i2 = this.synthesisBanner;
        if (i2 == null) {
            ObjectsUtil.throwUninitialized("synthesisBanner");
            throw null;
        }
        i2.findViewById(2131296613).setOnClickListener(new ClickListener(this, 4));
        findViewById(2131296621).setOnClickListener(new ClickListener(this, 5));
        // The adapter gets five activity callbacks, each told apart by an index. A null item
        // animator turns off the default change animations, so in-place updates to rows do not
        // flash.
        final RecyclerView list = (RecyclerView) findViewById(2131296548);
        this.adapter = new RecordingListAdapter(new ActivityFunction(this, 3),
                                                new ActivityFunction(this, 4),
                                                new ActivityCallback(this, 3),
                                                new ActivityCallback(this, 0),
                                                new ActivityCallback(this, 1));
        list.setLayoutManager(new LinearLayoutManager(this));
        final RecordingListAdapter adapter = this.adapter;
        if (adapter == null) {
            ObjectsUtil.throwUninitialized("adapter");
            throw null;
        }
        list.setAdapter(adapter);
        list.setItemAnimator(null);
        // Large-font layouts: at a font scale of 1.5 or more the record block gets a minimum
        // height of 120 dp converted to pixels (for example, 120 × a density of 2.0 = 240 px).
        // Above 1.3 one view is hidden to save space.
        final float scale = this.getResources().getConfiguration().fontScale;
        if (scale >= 1.5F) {
            final View h2 = this.recordBlock;
            if (h2 == null) {
                ObjectsUtil.throwUninitialized("recordBlock");
                throw null;
            }
            h2.setMinimumHeight((int) (120.0F * this.getResources().getDisplayMetrics().density));
        }
        if (scale > 1.3F) {
            final View emojiView = findViewById(2131296773);
            emojiView.setVisibility(View.GONE);
        }
        final View j2 = this.rootView;
        if (j2 == null) {
            ObjectsUtil.throwUninitialized("root");
            throw null;
        }
        // The root is hidden before the startup job (variant 0) is launched on the lifecycle
        // scope. refreshState then sets the panels for the initial idle state.
        j2.setVisibility(View.INVISIBLE);
        CoroutineUtils.launch(LifecycleScopes.of(this), null, null, new MainStartupJob(this, null, 0), 3);
        this.refreshState();
    }

    /**
     * Cancels the blinking dot animation, which repeats forever, so it does not keep running
     * against this activity's view after destruction.
     */
    @Override
    public final void onDestroy() {
        final Animator ua = this.dotAnimator;
        if (ua != null) {
            ua.cancel();
        }
        super.onDestroy();
    }

    /**
     * If the screen is blocked only because microphone permission was denied, and the permission
     * has since been granted (for example, from system settings), the state returns to idle.
     */
    @Override
    public final void onResume() {
        super.onResume();
        final StateHolder holder = this.stateHolder;
        final RecordState rs = holder.state;
        if (rs instanceof BlockedState && ((BlockedState) rs).reason instanceof MicPermissionDenied
                && this.permissionHelper.hasMicPermission()) {
            if (holder.state instanceof BlockedState) {
                holder.state = IdleState.INSTANCE;
            }
            // An empty effect list still ends in refreshState, so this call only redraws the views
            // for the new idle state.
            this.handleEffects(ListConstants.EMPTY);
        }
    }

    /**
     * Leaving the screen while recording turns the state into `StoppingState(INTERRUPTED)` and
     * sends a `StopRequest`, so capture does not continue in the background. Every other state
     * passes an empty list, which only redraws.
     */
    @Override
    public final void onStop() {
        final StateHolder holder = this.stateHolder;
        List<UiEffect> empty;
        if (holder.state instanceof Recording) {
            final StopReason interrupted = StopReason.INTERRUPTED;
            holder.state = new StoppingState(interrupted);
            empty = CollectionsKt.listOf(new StopRequest(interrupted));
        } else {
            empty = ListConstants.EMPTY;
        }
        this.handleEffects(empty);
        super.onStop();
    }

    /**
     * Throws away the pending capture instead of saving it. It shows a message in the live
     * announcement text and schedules that text to be cleared after 6000 ms. It does nothing if no
     * capture is pending.
     */
    public final void announceCompletion() {
        final CaptureResult pr = this.pendingRecording;
        if (pr == null) {
            return;
        }
        this.pendingRecording = null;
        // The discard runs on the activity's own scope rather than the lifecycle scope; it
        // receives the capture taken from the field just above.
        CoroutineUtils.launch(this.scope, null, null, new DiscardCaptureCoroutine(this, pr, null, 3), 3);
        final String msg = this.getString(2131755416);
        msg.getClass();
        final TextView announceA11yText = this.announceA11yText;
        if (announceA11yText == null) {
            ObjectsUtil.throwUninitialized("announceA11y");
            throw null;
        }
        announceA11yText.setText(msg);
        // Only one clear timer exists at a time: the previous one is cancelled so an older,
        // shorter timer cannot wipe the new message early.
        final Job prev = this.announceJob;
        if (prev != null) {
            prev.cancel(null);
        }
        this.announceJob = CoroutineUtils.launch(LifecycleScopes.of(this), null, null, new ClearErrorStateCoroutine(6000L, this, null), 3);
    }

    public final App getApp() {
        return (App) getApplication();
    }

    /**
     * Reading the lazy value builds the `AppInitializer` on first call, through `ActivityFunction`
     * variant 1 set up in the constructor.
     */
    public final AppInitializer viewModel() {
        return (AppInitializer) this.recorderLazy.getValue();
    }

    /**
     * Turns the pending capture into a `RecordingMetadata` entry and stores it with
     * `SaveRecordingCoroutine`. It announces the result and, on API 33 and higher, asks once for
     * notification permission. It does nothing if no capture is pending.
     */
    public final void saveRecording() {
        final Lazy prefs$delegate = this.prefsLazy;
        final CaptureResult pr = this.pendingRecording;
        if (pr == null) {
            return;
        }
        // The field is cleared before the save is launched, so a repeated SaveRequest cannot store
        // the same capture twice.
        this.pendingRecording = null;
        final String path = pr.noteId;
        final long startMs = pr.startedAt;
        this.viewModel().getClass();
        final Context ctx = AppContextHolder.context;
        final ZoneId zone = ZoneId.systemDefault();
        zone.getClass();
        final String string = zone.getId();
        string.getClass();
        final long duration = pr.durationMs;
        final String title = pr.path;
        // The entry takes the capture's `noteId`, start time, duration and `path`, plus the
        // device's current time-zone id (for example "Europe/Paris"). The start time can then be
        // read in the zone where it was recorded.
        final RecordingMetadata entry = new RecordingMetadata(path, startMs, string, duration, title);
        CoroutineUtils.launch(this.scope, null, null, new SaveRecordingCoroutine(this, entry, pr, null, 0), 3);
        final RecordState rs = this.stateHolder.state;
        final DoneState done;
        if (rs instanceof DoneState) {
            done = (DoneState) rs;
        } else {
            done = null;
        }
        // The message depends on how the recording ended. If the state is `DoneState` with outcome
        // `MAX_REACHED`, it gets one message and a 6000 ms display time; in every other case,
        // including a state that is not `DoneState`, it gets the other message and 3000 ms.
        final boolean isUnexpected = (done != null ? done.outcome : null) == DoneReason.MAX_REACHED;
        final String msg = this.getString(isUnexpected ? 2131755411 : 2131755398);
        msg.getClass();
        final TextView announceA11yText = this.announceA11yText;
        if (announceA11yText == null) {
            ObjectsUtil.throwUninitialized("announceA11y");
            throw null;
        }
        announceA11yText.setText(msg);
        final long ms = (isUnexpected ? 6000L : 3000L);
        final Job prev = this.announceJob;
        if (prev != null) {
            prev.cancel(null);
        }
        this.announceJob = CoroutineUtils.launch(LifecycleScopes.of(this), null, null, new ClearErrorStateCoroutine(ms, this, null), 3);
        // The notification permission is requested at most once per install. The
        // `notifications_asked` flag is written before `launch`, so even a launch that throws is
        // not retried. `checkSelfPermission` returning non-zero means the permission is not
        // granted (PERMISSION_GRANTED is 0). The request is skipped while the activity is
        // finishing or destroyed.
        if (Build.VERSION.SDK_INT >= 33 && !this.isFinishing() && !this.isDestroyed()
                && !((AppPreferences) prefs$delegate.getValue()).prefs.getBoolean("notifications_asked", false)
                && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
            ((AppPreferences) prefs$delegate.getValue()).prefs.edit().putBoolean("notifications_asked", true).apply();
            try {
                this.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
            } catch (final Throwable t) {
                // ignore
            }
        }
    }

    /**
     * Wires a banner to a progress source. The message starts as the spec's pending text, then
     * `BannerProgressCoroutine` updates the title, progress bar, message and action button. It
     * runs on the lifecycle scope, so it stops when the activity is destroyed.
     */
    public final void bindBanner(final ProgressSource source, final View banner, final BannerSpec spec) {
        final TextView titleView = (TextView) banner.findViewById(2131296614);
        final LinearProgressIndicator progress = (LinearProgressIndicator) banner.findViewById(2131296612);
        final TextView messageView = (TextView) banner.findViewById(2131296611);
        final View actionButton = banner.findViewById(2131296613);
        messageView.setText(spec.pendingValue);
        CoroutineUtils.launch(LifecycleScopes.of(this), null, null,
                new BannerProgressCoroutine(this, source, banner, progress, messageView, actionButton, titleView, spec, null), 3);
    }

    /**
     * Redraws the record block from the current state. It sets panel visibility first, then
     * clickability, then the state-specific background, texts, accessibility announcements and dot
     * animation. It is called after every batch of effects, so it must be cheap and repeatable;
     * the repeated calls during recording are why the announcement fields guard against
     * duplicates.
     */
    public final void refreshState() {
        final RecordState state = this.stateHolder.state;
        final View readyView = this.readyView;
        if (readyView == null) {
            ObjectsUtil.throwUninitialized("readyView");
            throw null;
        }
        boolean visible = state instanceof IdleState;
        readyView.setVisibility((visible ? View.VISIBLE : View.GONE));
        final View recordingView = this.recordingView;
        if (recordingView == null) {
            ObjectsUtil.throwUninitialized("recordingView");
            throw null;
        }
        // Stopping keeps the recording panel visible, so the chronometer stays on screen while
        // capture winds down.
        recordingView.setVisibility(((state instanceof Recording) || (state instanceof StoppingState)) ? View.VISIBLE : View.GONE);
        final View doneView = this.doneView;
        if (doneView == null) {
            ObjectsUtil.throwUninitialized("doneView");
            throw null;
        }
        visible = state instanceof DoneState;
        doneView.setVisibility((visible ? View.VISIBLE : View.GONE));
        final View blocked = this.blockedView;
        if (blocked == null) {
            ObjectsUtil.throwUninitialized("blockedView");
            throw null;
        }
        visible = state instanceof BlockedState;
        blocked.setVisibility((visible ? View.VISIBLE : View.GONE));
        final View recordBlock = this.recordBlock;
        if (recordBlock == null) {
            ObjectsUtil.throwUninitialized("recordBlock");
            throw null;
        }
        // Only idle (start) and recording (stop) accept taps. Stopping, done and blocked ignore
        // the record block; blocked uses its own action button.
        recordBlock.setClickable((state instanceof IdleState) || (state instanceof Recording));
        if (state.equals(IdleState.INSTANCE)) {
            final View recordBlock2 = this.recordBlock;
            if (recordBlock2 == null) {
                ObjectsUtil.throwUninitialized("recordBlock");
                throw null;
            }
            recordBlock2.setBackgroundResource(2131165316);
            final View recordBlock3 = this.recordBlock;
            if (recordBlock3 == null) {
                ObjectsUtil.throwUninitialized("recordBlock");
                throw null;
            }
            recordBlock3.setContentDescription(this.getString(2131755403));
            this.stopDotAnimation();
        } else {
            long elapsedMs;
            HearingLevel hearing;
            Integer warn;
            if (state instanceof Recording) {
                final View recordBlock4 = this.recordBlock;
                if (recordBlock4 == null) {
                    ObjectsUtil.throwUninitialized("recordBlock");
                    throw null;
                }
                recordBlock4.setBackgroundResource(2131165317);
                final Recording recording$delegate = (Recording) state;
                elapsedMs = recording$delegate.elapsedMs;
                hearing = recording$delegate.hearing;
                // Whole elapsed seconds, split into minutes and seconds. For example, 95 400 ms
                // gives n = 95, shown as "1 : 35" with narrow no-break spaces around the colon.
                final int n = (int) (elapsedMs / 1000L);
                final TextView chronoText = this.chronoText;
                if (chronoText == null) {
                    ObjectsUtil.throwUninitialized("chrono");
                    throw null;
                }
                final Locale locale = LocaleProvider.locale;
                final int minutes = n / 60;
                final int seconds = n % 60;
                final Object[] args = {minutes, seconds};
                chronoText.setText(String.format(locale, "%d\u202f:\u202f%02d", Arrays.copyOf(args, 2)));
                warn = recording$delegate.remainingWarningSec;
                final TextView levelText = this.levelText;
                if (levelText == null) {
                    ObjectsUtil.throwUninitialized("levelText");
                    throw null;
                }
                final HearingLevel low = HearingLevel.LOW;
                // A remaining-time warning takes priority over the hearing level. Its quantity
                // string is picked with `warn` as the plural count and also passed as the format
                // argument.
                levelText.setText(warn != null ? this.getResources().getQuantityString(2131689477, warn.intValue(), warn)
                        : hearing == low ? this.getString(2131755408) : this.getString(2131755409));
                // `levelAnnounced` makes the first warning of a session go to the accessibility
                // text once; later refreshes still update the visible text but are not
                // re-announced.
                if (warn != null && !this.levelAnnounced) {
                    this.levelAnnounced = true;
                    final TextView levelA11yText = this.levelA11yText;
                    if (levelA11yText == null) {
                        ObjectsUtil.throwUninitialized("levelA11y");
                        throw null;
                    }
                    final String string2 = this.getResources().getQuantityString(2131689477, warn.intValue(), warn);
                    levelA11yText.setText(string2);
                }
                // Spoken elapsed time is refreshed every 30 seconds
                if (n % 30 == 0 && n != this.lastSpokenSecond) {
                    // The check fires at n = 0, 30, 60 and so on, once each. For example, n = 90
                    // gives "1 minute 30", n = 30 gives "30 secondes" and n = 0 gives "0 seconde".
                    // The same spoken text also becomes the record block's content description.
                    this.lastSpokenSecond = n;

                    String spoken;
                    if (minutes == 0) spoken = seconds + " seconde" + (seconds > 1 ? "s" : "");
                    else if (minutes == 1) spoken = "1 minute " + seconds;
                    else spoken = minutes + " minutes " + seconds;

                    TextView chronoA11yText = this.chronoA11yText;
                    if (chronoA11yText == null) {
                        ObjectsUtil.throwUninitialized("chronoA11y");
                        throw null;
                    }
                    String hms = this.getString(2131755399, spoken);
                    chronoA11yText.setText(hms);
                    final View recordBlock5 = this.recordBlock;
                    if (recordBlock5 == null) {
                        ObjectsUtil.throwUninitialized("recordBlock");
                        throw null;
                    }
                    recordBlock5.setContentDescription(this.getString(2131755404, spoken));
                }
                // Level changes are announced only when the level differs from the last announced
                // one and at least 3000 ms have passed since the previous announcement. A level
                // that flips back and forth within 3 s is therefore not read out each time.
                // `lastLevel` is reset to null at start, so the first level of a session counts as
                // a change.
                elapsedMs = SystemClock.elapsedRealtime();
                if (hearing != this.lastLevel && elapsedMs - this.lastAnnounceTime >= 3000L) {
                    this.lastLevel = hearing;
                    this.lastAnnounceTime = elapsedMs;
                    final String ok = this.getString((hearing == low) ? 2131755401 : 2131755402);
                    ok.getClass();
                    final TextView levelA11yText2 = this.levelA11yText;
                    if (levelA11yText2 == null) {
                        ObjectsUtil.throwUninitialized("levelA11y");
                        throw null;
                    }
                    final String msg = this.getString(2131755400, ok);
                    levelA11yText2.setText(msg);
                }
                // The blink is created only once per recording. With system animations turned off,
                // the dot simply stays fully opaque, and this block runs again on the next
                // refresh.
                if (this.dotAnimator == null) {
                    final View dotView = this.dotView;
                    if (dotView == null) {
                        ObjectsUtil.throwUninitialized("dot");
                        throw null;
                    }
                    dotView.setAlpha(1.0f);
                    if (ValueAnimator.areAnimatorsEnabled()) {
                        final View dotView2 = this.dotView;
                        if (dotView2 == null) {
                            ObjectsUtil.throwUninitialized("dot");
                            throw null;
                        }
                        // Alpha goes from 1.0 to 0.2 over 500 ms and back again, forever, so one
                        // full blink takes 1 s.
                        final ObjectAnimator a = ObjectAnimator.ofFloat(dotView2, View.ALPHA, (float[]) new float[] { 1.0f, 0.2f });
                        a.setDuration(500L);
                        a.setRepeatMode(ValueAnimator.REVERSE);
                        a.setRepeatCount(ValueAnimator.INFINITE);
                        a.start();
                        this.dotAnimator = a;
                    }
                }
            } else {
                // Stopping keeps the recording background but stops the blink, which shows that
                // capture is no longer live.
                if (state instanceof StoppingState) {
                    final View recordBlock5 = this.recordBlock;
                    if (recordBlock5 == null) {
                        ObjectsUtil.throwUninitialized("recordBlock");
                        throw null;
                    }
                    recordBlock5.setBackgroundResource(2131165317);
                    this.stopDotAnimation();
                } else {
                    // Each outcome ordinal sets the title's visibility, the message and the record
                    // block's content description. Ordinal 1 uses the same message as a
                    // `MAX_REACHED` save in saveRecording; ordinal 2 uses the same message as
                    // announceCompletion and hides the title.
                    if (state instanceof DoneState) {
                        final View recordBlock6 = this.recordBlock;
                        if (recordBlock6 == null) {
                            ObjectsUtil.throwUninitialized("recordBlock");
                            throw null;
                        }
                        recordBlock6.setBackgroundResource(2131165315);
                        final DoneState outcome$delegate = (DoneState) state;
                        final DoneReason doneReason = outcome$delegate.outcome;
                        final View doneView2 = this.doneView;
                        if (doneView2 == null) {
                            ObjectsUtil.throwUninitialized("doneView");
                            throw null;
                        }
                        final TextView titleView = (TextView) doneView2.findViewById(2131296768);
                        final View doneView3 = this.doneView;
                        if (doneView3 == null) {
                            ObjectsUtil.throwUninitialized("doneView");
                            throw null;
                        }
                        final TextView messageView = (TextView) doneView3.findViewById(2131296766);
                        switch (doneReason.ordinal()) {
                            case 0: {
                                titleView.setVisibility(View.VISIBLE);
                                messageView.setText(2131755407);
                                final View recordBlock7 = this.recordBlock;
                                if (recordBlock7 == null) {
                                    ObjectsUtil.throwUninitialized("recordBlock");
                                    throw null;
                                }
                                final String string3 = this.getString(2131755398);
                                recordBlock7.setContentDescription(string3);
                                break;
                            }
                            case 1: {
                                titleView.setVisibility(View.VISIBLE);
                                messageView.setText(2131755411);
                                final View recordBlock8 = this.recordBlock;
                                if (recordBlock8 == null) {
                                    ObjectsUtil.throwUninitialized("recordBlock");
                                    throw null;
                                }
                                final String string4 = this.getString(2131755411);
                                recordBlock8.setContentDescription(string4);
                                break;
                            }
                            case 2: {
                                titleView.setVisibility(View.GONE);
                                messageView.setText(2131755416);
                                final View recordBlock9 = this.recordBlock;
                                if (recordBlock9 == null) {
                                    ObjectsUtil.throwUninitialized("recordBlock");
                                    throw null;
                                }
                                final String string5 = this.getString(2131755416);
                                recordBlock9.setContentDescription(string5);
                                break;
                            }
                            // An unknown ordinal is logged and returns early, which leaves the dot
                            // animation as it was.
                            default: {
                                ErrorReporter.logUnexpected();
                                return;
                            }
                        }
                        this.stopDotAnimation();
                    } else if (state instanceof BlockedState) {
                        final View recordBlock10 = this.recordBlock;
                        if (recordBlock10 == null) {
                            ObjectsUtil.throwUninitialized("recordBlock");
                            throw null;
                        }
                        recordBlock10.setBackgroundResource(2131165314);
                        final View recordBlock11 = this.recordBlock;
                        if (recordBlock11 == null) {
                            ObjectsUtil.throwUninitialized("recordBlock");
                            throw null;
                        }
                        // The content description is cleared because the block is not clickable
                        // here; the blocked panel's own texts and button describe the problem.
                        recordBlock11.setContentDescription(null);
                        final BlockedState reason$delegate = (BlockedState) state;
                        final BlockReason reason = reason$delegate.reason;
                        final View blockedView = this.blockedView;
                        if (blockedView == null) {
                            ObjectsUtil.throwUninitialized("blockedView");
                            throw null;
                        }
                        final TextView titleView = (TextView) blockedView.findViewById(2131296374);
                        final View blockedView2 = this.blockedView;
                        if (blockedView2 == null) {
                            ObjectsUtil.throwUninitialized("blockedView");
                            throw null;
                        }
                        final TextView bodyView = (TextView) blockedView2.findViewById(2131296373);
                        final View blockedView3 = this.blockedView;
                        if (blockedView3 == null) {
                            ObjectsUtil.throwUninitialized("blockedView");
                            throw null;
                        }
                        final MaterialButton actionButton = (MaterialButton) blockedView3.findViewById(2131296372);
                        // The body is made visible again first because two of the reasons below
                        // hide it; without this, a body hidden for an earlier reason would stay
                        // hidden.
                        bodyView.setVisibility(View.VISIBLE);
                        if (reason instanceof MicPermissionDenied) {
                            titleView.setText(2131755166);
                            bodyView.setText(2131755165);
                            // `canAskAgain` picks the button label. When it is true the button can
                            // ask for permission again; otherwise it gets a different label.
                            actionButton.setText(((MicPermissionDenied) reason).canAskAgain ? 2131755162 : 2131755164);
                        } else if (reason.equals(LowStorage.INSTANCE)) {
                            titleView.setText(2131755169);
                            bodyView.setText(2131755168);
                            actionButton.setText(2131755039);
                        } else if (reason.equals(MicBusy.INSTANCE)) {
                            titleView.setText(2131755163);
                            bodyView.setVisibility(View.GONE);
                            actionButton.setText(2131755039);
                        } else if (reason.equals(UnexpectedFailure.INSTANCE)) {
                            titleView.setText(2131755167);
                            bodyView.setVisibility(View.GONE);
                            actionButton.setText(2131755039);
                        } else {
                            ErrorReporter.logUnexpected();
                            return;
                        }
                        this.stopDotAnimation();
                    } else {
                        // A state outside the five known kinds is logged; the panels have already
                        // been hidden by the visibility checks above.
                        ErrorReporter.logUnexpected();
                    }
                }
            }
        }
    }

    /**
     * Applies effects in list order, then refreshes the views once. Some branches call this method
     * again with effects from `StateHolder.effectsFor` or with follow-up effects. Each nested call
     * refreshes as well, so the state is already drawn before the outer loop goes on. An unknown
     * effect is logged and returns at once: the remaining effects are skipped and this call's
     * refresh is not done.
     */
    public final void handleEffects(final List<UiEffect> effects) {
        final VibrateRequest vibrateReq = VibrateRequest.INSTANCE;

        for (final UiEffect effect : effects) {
            if (ObjectsUtil.areEqual(effect, StartRequest.INSTANCE)) {
                final StateHolder holder = this.stateHolder;
                final RecorderAdapter helper = this.permissionHelper;
                // Start checks run in order: microphone permission, then free storage, then the
                // recorder itself. The first failure becomes a blocked reason through
                // `effectsFor`, and the loop moves on to the next effect.
                if (!helper.hasMicPermission()) {
                    this.handleEffects(holder.effectsFor(new MicPermissionDenied(helper.shouldShowMicRationale())));
                    continue;
                }

                // Recording needs at least 50 MB free; if the space can't be read, recording is allowed
                Object result;
                try {
                    // 52428800 bytes is 50 × 1024 × 1024.
                    result = new StatFs(this.getFilesDir().getPath()).getAvailableBytes() >= 52428800L;
                } catch (Throwable t) {
                    result = new ErrorResult(t);
                }
                // Any failure to read the free space counts as enough space.
                if (result instanceof ErrorResult) {
                    result = Boolean.TRUE;
                }

                if (!(Boolean) result) {
                    this.handleEffects(holder.effectsFor(LowStorage.INSTANCE));
                    continue;
                }

                // A random UUID names the new capture. `ActivityFunction` variant 0 is passed to
                // the recorder as its callback.
                final String path = UUID.randomUUID().toString();
                path.getClass();
                this.viewModel().getClass();
                final Context appContext = AppContextHolder.context;
                System.currentTimeMillis();
                try {
                    this.viewModel().recorder.startCapture(path, new ActivityFunction(this, 0));
                } catch (RecorderException e) {
                    // A `RecorderException` means the microphone is busy; any other exception is
                    // reported as an unexpected failure.
                    this.handleEffects(holder.effectsFor(MicBusy.INSTANCE));
                    continue;
                } catch (Exception e2) {
                    this.handleEffects(holder.effectsFor(UnexpectedFailure.INSTANCE));
                    continue;
                }
                // Per-session announcement fields are reset so the new recording announces from
                // second 0 with no previous level. The start time and last-voice time in the
                // holder share a single clock reading.
                this.pendingRecording = null;
                this.lastSpokenSecond = -1;
                this.lastLevel = null;
                this.levelAnnounced = false;
                holder.startedAt = holder.lastVoiceAt = SystemClock.elapsedRealtime();
                holder.state = new Recording(0L, HearingLevel.OK, null);

                // The nested call vibrates, keeps the screen on and redraws the recording state.
                // It runs before the two jobs are launched, so they start from a state that is
                // already drawn.
                this.handleEffects(ListUtils.listOf(new UiEffect[] {
                        vibrateReq,
                        new KeepScreenOn(true)
                }));
                // The recording job (`MainStartupJob` variant 1) and the timer job
                // (`VoiceLevelCoroutine`) are saved in fields so a `StopRequest` can cancel them.
                this.recordingJob = CoroutineUtils.launch(LifecycleScopes.of(this), null, null, new MainStartupJob(this, null, 1), 3);
                this.timerJob = CoroutineUtils.launch(LifecycleScopes.of(this), null, null, new VoiceLevelCoroutine(this, null, 2), 3);

            } else if (effect instanceof StopRequest) {
                // Both jobs are cancelled and their fields cleared before the stop step is
                // launched, so no more updates arrive during stopping. A `StopRequest` with no
                // jobs running still launches the stop step.
                final Job job = this.recordingJob;
                if (job != null) {
                    job.cancel(null);
                }
                this.recordingJob = null;
                final Job timer = this.timerJob;
                if (timer != null) {
                    timer.cancel(null);
                }
                this.timerJob = null;

                // The stop step (`MainStartupJob` variant 2) runs on the activity's own scope
                // rather than the lifecycle scope; the onStop path also passes through here.
                CoroutineUtils.launch(this.scope, null, null, new MainStartupJob(this, null, 2), 3);

            } else if (ObjectsUtil.areEqual(effect, SaveRequest.INSTANCE)) {
                this.saveRecording();

            } else if (ObjectsUtil.areEqual(effect, AnnounceRequest.INSTANCE)) {
                this.announceCompletion();

            } else if (ObjectsUtil.areEqual(effect, vibrateReq)) {
                Vibrator v;
                // On API 31 and higher the default vibrator comes from `VibratorManager`; older
                // versions ask for the `Vibrator` service directly. If either is missing, the
                // vibration is skipped without error.
                if (Build.VERSION.SDK_INT >= 31) {
                    final VibratorManager vm = getSystemService(VibratorManager.class);
                    if (vm == null) {
                        continue;
                    }
                    v = vm.getDefaultVibrator();
                    if (v == null) {
                        continue;
                    }
                } else {
                    v = getSystemService(Vibrator.class);
                    if (v == null) {
                        continue;
                    }
                }
                try {
                    // A 50 ms pulse at the default amplitude (-1). Any exception is ignored, so a
                    // failed vibration never stops the effects after it.
                    v.vibrate(VibrationEffect.createOneShot(50L, -1));
                } catch (Throwable t) {
                    // ignore
                }

            } else if (effect instanceof KeepScreenOn) {
                if (((KeepScreenOn) effect).keepOn) {
                    // 128 is `WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON`, added or cleared as
                    // the effect asks.
                    this.getWindow().addFlags(128);
                } else {
                    this.getWindow().clearFlags(128);
                }
            } else {
                ErrorReporter.logUnexpected();
                return;
            }
        }

        // Runs once after every effect in this batch has been applied.
        this.refreshState();
    }

    /**
     * Stops the recording-dot blink and puts the dot back at full opacity. Without the reset, a
     * cancel could leave the dot partly faded. Clearing the field lets refreshState create a new
     * animator on the next recording. It needs `dotView` to be bound, so it must not run before
     * onCreate.
     */
    public final void stopDotAnimation() {
        final Animator a = this.dotAnimator;
        if (a != null) {
            a.cancel();
        }
        this.dotAnimator = null;
        final View dotView = this.dotView;
        if (dotView == null) {
            ObjectsUtil.throwUninitialized("dot");
            throw null;
        }
        dotView.setAlpha(1.0f);
    }
}

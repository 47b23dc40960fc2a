/*
 * Shows one recorded note, plays its audio and lets the user correct its transcript. onCreate
 * looks up every view, attaches click listeners, hands back presses to editingController and
 * starts LoadNoteTask on the activity's lifecycle scope. bindNote redraws the screen from a
 * RecordingMetadata: the date title, a status label, the audio block (reloading the player only
 * when the audio file changes) and, outside edit mode, the transcript section. startEditing,
 * confirmLeaveEdit and exitEditMode switch edit mode, sharing inEditMode, the transcript baseline
 * and editingController's enabled flag. audioPlayer is paused in onStop and released in onDestroy.
 */
package fr.dorlaren.carnetvocal.ui;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.io.File;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import fr.dorlaren.carnetvocal.R;

import androidx.appcompat.app.AlertDialog;
import unnamed.AppInitializer;
import unnamed.AudioPlayer;
import unnamed.BaseActivity;
import unnamed.BranchErrors;
import unnamed.CompletionListener;
import unnamed.ConfirmLeaveListener;
import unnamed.CoroutineUtils;
import unnamed.DateFormats;
import unnamed.RecordingMetadata;
import unnamed.DownloadStatus;
import unnamed.EdgeToEdge;
import unnamed.EditingController;
import unnamed.ErrorListener;
import unnamed.ErrorResult;
import unnamed.LazyValue;
import unnamed.LifecycleScopes;
import unnamed.LoadNoteTask;
import unnamed.MediaHolder;
import unnamed.NoteClickListener;
import unnamed.NoteBanner;
import unnamed.NoteIdResolver;
import unnamed.ObjectsUtil;
import unnamed.PlayerState;
import unnamed.PlaybackControlsUpdater;
import unnamed.PreparedListener;
import unnamed.PreviewState;
import com.google.android.material.progressindicator.BaseProgressIndicator;
import java.time.Instant;
import java.time.ZoneId;
import unnamed.ViewInsetsProvider;
import unnamed.ObjectsUtil;
import unnamed.PreviewState;
import unnamed.ResultWrapper;
import unnamed.SchemaMigration;
import unnamed.StringUtils;
import kotlin.Unit;
import unnamed.ViewExtensions;

/**
 * Affiche une note, lit son audio et permet d'en corriger la transcription.
 */
public final class NoteActivity extends BaseActivity {
    /**
     * Assigned only in the static block, always 0.
     */
    public static final int DEFAULT_FLAGS;
    /**
     * All view fields below are null until onCreate assigns them; each later use checks for null
     * and calls ObjectsUtil.throwUninitialized with the field's name before throwing.
     */
    public TextView title;
    public TextView subtitle;
    public View audioBlock;
    public View audioMissing;
    public MaterialButton playButton;
    public TextView playPosition;
    public LinearProgressIndicator playProgress;
    public TextView transcriptText;
    public EditText transcriptEdit;
    public View pendingBlock;
    public TextView pendingText;
    public View failedBlock;
    public View editActions;
    public MaterialButton editButton;
    public MaterialButton retryButton;
    public MaterialButton writeButton;
    public MaterialButton addMarkerButton;
    public MaterialButton deleteButton;
    /**
     * Wraps the view found in onCreate; requireNonNull there makes a missing view fail at creation
     * rather than later.
     */
    public MediaHolder mediaHolder;
    /** La note affichée. */
    public RecordingMetadata note;
    /**
     * While true, bindNote still refreshes title, subtitle and audio but leaves the transcript
     * section alone, so typed text is not overwritten.
     */
    public boolean inEditMode;
    /** Le fichier audio chargé dans le lecteur, ou {@code null} si aucun. */
    public String loadedAudioName;
    public boolean hasPendingChanges;
    /**
     * Resolved on the first getViewModel call from a NoteIdResolver built with index 0, not during
     * construction.
     */
    public final LazyValue viewModelLazy;
    /**
     * Built the same way as viewModelLazy, from a NoteIdResolver with index 1.
     */
    public final LazyValue bindingLazy;
    /** La transcription au début de la correction, pour savoir si elle a été modifiée. */
    public String transcript;
    /**
     * Its listener is a PlaybackControlsUpdater bound to this activity; bindNote invokes that
     * listener directly when preparing fails.
     */
    public final AudioPlayer audioPlayer;
    /** Intercepte le retour pendant la correction. */
    public final EditingController editingController;
    /** Short messages over the screen (NoteBannerJob). */
    public final NoteBanner banner = new NoteBanner(this);

    static {
        DEFAULT_FLAGS = 0;
    }

    /**
     * Only builds the lazy holders, player and controller; no view exists yet, so nothing here
     * touches the layout.
     */
    public NoteActivity() {
        NoteIdResolver provider = new NoteIdResolver(this, 0);
        viewModelLazy = new LazyValue(provider);
        NoteIdResolver provider1 = new NoteIdResolver(this, 1);
        bindingLazy = new LazyValue(provider1);
        transcript = "";
        audioPlayer = new AudioPlayer(new PlaybackControlsUpdater(2, this));
        editingController = new EditingController(2, this);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // EdgeToEdge.apply runs before super.onCreate and setContentView, so the window is
        // configured before the layout is inflated.
        EdgeToEdge.apply(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_note);
        ViewInsetsProvider insets = ViewInsetsProvider.INSTANCE;
        // The inset helpers pad the top view and add margin to the scroll view from window insets;
        // getClass makes a missing view throw NullPointerException here.
        View topView = findViewById(2131296675);
        topView.getClass();
        ViewInsetsProvider.applyWindowInsetPadding(insets, topView, 10);
        View scrollView = findViewById(2131296522);
        scrollView.getClass();
        insets.applyWindowInsetMargin(scrollView);
        View titleHeading = findViewById(2131296681);
        titleHeading.getClass();
        ViewExtensions.setHeading(titleHeading, true);
        View sectionHeading = findViewById(2131296887);
        sectionHeading.getClass();
        ViewExtensions.setHeading(sectionHeading, true);
        // The same view as the first heading is looked up again and kept as title, so it is both
        // passed to setHeading and written by bindNote.
        View titleView = findViewById(2131296681);
        titleView.getClass();
        title = (TextView) titleView;
        View subtitleView = findViewById(2131296678);
        subtitleView.getClass();
        subtitle = (TextView) subtitleView;
        View audioBlockView = findViewById(2131296352);
        audioBlockView.getClass();
        audioBlock = audioBlockView;
        View audioMissingView = findViewById(2131296353);
        audioMissingView.getClass();
        audioMissing = audioMissingView;
        View playButtonView = findViewById(2131296734);
        playButtonView.getClass();
        playButton = (MaterialButton) playButtonView;
        View playPositionView = findViewById(2131296735);
        playPositionView.getClass();
        playPosition = (TextView) playPositionView;
        View playProgressView = findViewById(2131296736);
        playProgressView.getClass();
        playProgress = (LinearProgressIndicator) playProgressView;
        View transcriptTextView = findViewById(2131296911);
        transcriptTextView.getClass();
        transcriptText = (TextView) transcriptTextView;
        View transcriptEditView = findViewById(2131296910);
        transcriptEditView.getClass();
        transcriptEdit = (EditText) transcriptEditView;
        View pendingBlockView = findViewById(2131296726);
        pendingBlockView.getClass();
        pendingBlock = pendingBlockView;
        View pendingTextView = findViewById(2131296728);
        pendingTextView.getClass();
        pendingText = (TextView) pendingTextView;
        View failedBlockView = findViewById(2131296487);
        failedBlockView.getClass();
        failedBlock = failedBlockView;
        View editActionsView = findViewById(2131296466);
        editActionsView.getClass();
        editActions = editActionsView;
        View editButtonView = findViewById(2131296467);
        editButtonView.getClass();
        editButton = (MaterialButton) editButtonView;
        View retryButtonView = findViewById(2131296782);
        retryButtonView.getClass();
        retryButton = (MaterialButton) retryButtonView;
        View writeButtonView = findViewById(2131296949);
        writeButtonView.getClass();
        writeButton = (MaterialButton) writeButtonView;
        View addMarkerButtonView = findViewById(2131296328);
        addMarkerButtonView.getClass();
        addMarkerButton = (MaterialButton) addMarkerButtonView;
        View deleteButtonView = findViewById(2131296435);
        deleteButtonView.getClass();
        deleteButton = (MaterialButton) deleteButtonView;
        mediaHolder = new MediaHolder(Objects.requireNonNull(findViewById(2131296604)));
        // Nine NoteClickListener instances are registered, each with this activity and a distinct
        // index from 0 to 8.
        findViewById(2131296362).setOnClickListener(new NoteClickListener(this, 2));
        View play = playButton;
        if (play == null) {
            ObjectsUtil.throwUninitialized("playButton");
            throw null;
        }
        play.setOnClickListener(new NoteClickListener(this, 3));
        View edit = editButton;
        if (edit == null) {
            ObjectsUtil.throwUninitialized("editButton");
            throw null;
        }
        edit.setOnClickListener(new NoteClickListener(this, 4));
        View write = writeButton;
        if (write == null) {
            ObjectsUtil.throwUninitialized("writeButton");
            throw null;
        }
        write.setOnClickListener(new NoteClickListener(this, 5));
        findViewById(2131296386).setOnClickListener(new NoteClickListener(this, 6));
        findViewById(2131296794).setOnClickListener(new NoteClickListener(this, 7));
        View retry = retryButton;
        if (retry == null) {
            ObjectsUtil.throwUninitialized("retryButton");
            throw null;
        }
        retry.setOnClickListener(new NoteClickListener(this, 8));
        View addMarker = addMarkerButton;
        if (addMarker == null) {
            ObjectsUtil.throwUninitialized("addMarkerButton");
            throw null;
        }
        addMarker.setOnClickListener(new NoteClickListener(this, 0));
        View delete = deleteButton;
        if (delete == null) {
            ObjectsUtil.throwUninitialized("deleteButton");
            throw null;
        }
        delete.setOnClickListener(new NoteClickListener(this, 1));
        // Passing the activity as lifecycle owner ties the callback to this activity's lifecycle;
        // it stays inactive until startEditing enables it.
        getOnBackPressedDispatcher().addCallback(this, editingController);
        // Loading starts only after every view field is assigned, so any code the task runs
        // against the views finds them initialised.
        CoroutineUtils.launch(LifecycleScopes.of(this), null, null, new LoadNoteTask(this, null, 2), 3);
    }

    @Override
    public final void onDestroy() {
        // Releases the player before super.onDestroy.
        audioPlayer.release();
        super.onDestroy();
    }

    @Override
    public final void onStop() {
        // Pausing on stop keeps audio from continuing while the screen is hidden; the player
        // itself is kept until onDestroy.
        audioPlayer.pause();
        super.onStop();
    }

    /** Quitte la correction, après confirmation si la transcription a été modifiée. */
    public final void confirmLeaveEdit() {
        // Both sides are trimmed before comparing, so a baseline of "Bonjour" and an editor
        // holding "  Bonjour \n" count as unchanged and edit mode ends with no dialog.
        if (!getTrimmedTranscript().equals(StringUtils.trim(transcript).toString())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(2131755138);
            builder.setMessage(2131755136);
            // A null listener on the negative button lets the dialog dismiss while staying in edit
            // mode; only the positive button runs ConfirmLeaveListener.
            builder.setNegativeButton(2131755137, null);
            builder.setPositiveButton(2131755139, new ConfirmLeaveListener(this, 0));
            builder.show();
            return;
        }
        exitEditMode();
    }

    /** Texte saisi dans l'éditeur, sans les espaces autour. */
    public final String getTrimmedTranscript() {
        EditText edit = transcriptEdit;
        if (edit == null) {
            ObjectsUtil.throwUninitialized("transcriptEdit");
            throw null;
        }
        // A null Editable gives an empty string rather than null, so callers can call equals on
        // the result directly.
        Editable text = edit.getText();
        String raw = text != null ? text.toString() : null;
        String str = (raw != null) ? StringUtils.trim(raw).toString() : null;
        return (str == null) ? "" : str;
    }

    /** Quitte le mode édition et réaffiche la note. */
    public final void exitEditMode() {
        // The flag is cleared before bindNote runs at the end, because bindNote skips the
        // transcript section while it is true.
        inEditMode = false;
        editingController.setEnabled(false);

        // The soft keyboard is hidden using the editor's window token; if no InputMethodManager is
        // available this step is skipped.
        InputMethodManager imm = getSystemService(InputMethodManager.class);
        if (imm != null) {
            View edit = transcriptEdit;
            if (edit == null) {
                ObjectsUtil.throwUninitialized("transcriptEdit");
                throw null;
            }
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }

        // Restores the two buttons that startEditing hid.
        View addMarker = addMarkerButton;
        if (addMarker == null) {
            ObjectsUtil.throwUninitialized("addMarkerButton");
            throw null;
        }
        addMarker.setVisibility(0);

        View delete = deleteButton;
        if (delete == null) {
            ObjectsUtil.throwUninitialized("deleteButton");
            throw null;
        }
        delete.setVisibility(0);

        // Rebinding shows the read-only transcript section again from the stored note.
        RecordingMetadata current = note;
        if (current != null) {
            bindNote(current);
        }
    }

    /**
     * Casts whatever the lazy provider returns to AppInitializer, so a provider of another type
     * fails here with ClassCastException.
     */
    public final AppInitializer getViewModel() {
        return (AppInitializer) viewModelLazy.getValue();
    }

    /**
     * Sections are drawn in a fixed order: title, subtitle, audio, then transcript; an unmatched
     * status ordinal returns from the subtitle switch, leaving the audio and transcript sections
     * untouched.
     */
    public final void bindNote(RecordingMetadata entry) {
        // Boxed zero reused for the "0 : 00" position text and for the listener call when
        // preparing fails.
        Integer zero = 0;
        TextView titleView = title;
        if (titleView == null) {
            ObjectsUtil.throwUninitialized("title");
            throw null;
        }
        Locale locale = DateFormats.LOCALE;
        entry.getClass();
        // recordedAt is read as epoch milliseconds and shown in the note's own zone; ZoneId.of
        // throws if zoneId is not a valid zone id.
        ZonedDateTime time = Instant.ofEpochMilli(entry.recordedAt).atZone(ZoneId.of(entry.zoneId));
        String dateText = DateFormats.DISPLAY_FORMAT.format(time);
        dateText.getClass();
        String text = entry.transcript;
        DownloadStatus status = entry.status;
        titleView.setText(dateText);
        TextView subtitleView = subtitle;
        if (subtitleView == null) {
            ObjectsUtil.throwUninitialized("subtitle");
            throw null;
        }
        // Ordinals 0 and 1 share a label; 2, 3 and 4 each have their own branch; any other ordinal
        // calls BranchErrors.noMatch and returns before the subtitle is set.
        int ordinal = status.ordinal();
        String label;
        if (ordinal != 0 && ordinal != 1) {
            if (ordinal != 2) {
                if (ordinal != 3) {
                    if (ordinal != 4) {
                        BranchErrors.noMatch();
                        return;
                    }
                    label = getString(2131755150);
                    label.getClass();
                } else {
                    label = getString(2131755144);
                    label.getClass();
                }
            } else {
                String detail = entry.transcriptOriginal;
                // For ordinal 2 the label at 2131755152 is chosen only when transcriptOriginal is
                // null or blank and the transcript is non-blank; otherwise transcriptEdited picks
                // between the two other labels.
                if (detail != null && !StringUtils.isBlank(detail) || text == null || StringUtils.isBlank(text)) {
                    if (entry.transcriptEdited) {
                        label = getString(2131755149);
                    } else {
                        label = getString(2131755148);
                    }
                } else {
                    label = getString(2131755152);
                }
                label.getClass();
            }
        } else {
            label = getString(2131755153);
            label.getClass();
        }
        subtitleView.setText(label);
        // The audio path is resolved relative to the app's private files directory; a null path
        // means no file.
        String audioName = entry.audioPath;
        File file;
        if (audioName != null) {
            file = new File(getFilesDir(), audioName);
        } else {
            file = null;
        }
        AudioPlayer audioPlayer = this.audioPlayer;
        // The audio block is shown only when the file actually exists on disk; otherwise the
        // missing-audio view is shown.
        if (file != null && file.exists()) {
            View block = audioBlock;
            if (block == null) {
                ObjectsUtil.throwUninitialized("audioBlock");
                throw null;
            }
            block.setVisibility(0);
            View missing = audioMissing;
            if (missing == null) {
                ObjectsUtil.throwUninitialized("audioMissing");
                throw null;
            }
            missing.setVisibility(8);
            // The player is rebuilt only when the file name differs from the one already loaded,
            // so rebinding the same note keeps the current playback position.
            if (!ObjectsUtil.areEqual(loadedAudioName, audioName)) {
                loadedAudioName = audioName;
                TextView positionView = playPosition;
                if (positionView == null) {
                    ObjectsUtil.throwUninitialized("playPosition");
                    throw null;
                }
                Object[] args = new Object[2];
                Locale formatLocale = DateFormats.LOCALE;
                // The position text is built from "0 : 00" and the total duration, each formatted
                // as minutes, narrow no-break space, colon, narrow no-break space, two-digit
                // seconds.
                args[0] = String.format(formatLocale, "%d\u202f:\u202f%02d", Arrays.copyOf(new Object[]{zero, zero}, 2));
                Object[] durationParts = new Object[2];
                // Example: durationMs 125000 gives 125 seconds, so 2 minutes and 5 seconds,
                // written "2 : 05"; any fraction of a second is dropped.
                int seconds = (int) (entry.durationMs / 1000L);
                durationParts[0] = seconds / 60;
                durationParts[1] = seconds % 60;
                args[1] = String.format(formatLocale, "%d\u202f:\u202f%02d", Arrays.copyOf(durationParts, 2));
                positionView.setText(getString(2131755127, args));
                BaseProgressIndicator progress = playProgress;
                if (progress == null) {
                    ObjectsUtil.throwUninitialized("playProgress");
                    throw null;
                }
                progress.setProgress(0);
                // Prépare un nouveau lecteur pour ce fichier ; un échec passe l'état en erreur.
                audioPlayer.getClass();
                // The old player is released before the new MediaPlayer replaces it, and state and
                // prepared are reset so the controls start from IDLE.
                audioPlayer.release();
                MediaPlayer player = new MediaPlayer();
                audioPlayer.mediaPlayer = player;
                audioPlayer.state = PlayerState.IDLE;
                audioPlayer.prepared = false;
                // Usage 1 and content type 1 are AudioAttributes.USAGE_MEDIA and
                // CONTENT_TYPE_SPEECH.
                player.setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(1).build());
                player.setOnPreparedListener(new PreparedListener(audioPlayer));
                player.setOnCompletionListener(new CompletionListener(audioPlayer));
                player.setOnErrorListener(new ErrorListener(audioPlayer));
                Object result;
                // prepareAsync returns at once and readiness arrives through PreparedListener; an
                // exception from setDataSource or prepareAsync is caught and kept as an
                // ErrorResult.
                try {
                    player.setDataSource(file.getAbsolutePath());
                    player.prepareAsync();
                    result = Unit.INSTANCE;
                } catch (Throwable error) {
                    result = new ErrorResult(error);
                }
                // On failure the state becomes ERROR and the listener is told at once, with zero
                // position and zero duration, so the controls can reflect the error.
                if (result instanceof ErrorResult) {
                    PlayerState state = audioPlayer.state = PlayerState.ERROR;
                    audioPlayer.listener.invoke(state, zero, zero);
                }
            }
        } else {
            // The player is released only if one was loaded, and the name is cleared so the file
            // is loaded again if it reappears on a later bind.
            if (loadedAudioName != null) {
                audioPlayer.release();
                loadedAudioName = null;
            }
            View block = audioBlock;
            if (block == null) {
                ObjectsUtil.throwUninitialized("audioBlock");
                throw null;
            }
            block.setVisibility(8);
            View missing = audioMissing;
            if (missing == null) {
                ObjectsUtil.throwUninitialized("audioMissing");
                throw null;
            }
            missing.setVisibility(0);
        }
        if (!inEditMode) {
            // Blank transcripts become null so the fallback strings below take over.
            if (text == null || StringUtils.isBlank(text)) {
                text = null;
            }
            View textView = transcriptText;
            if (textView == null) {
                ObjectsUtil.throwUninitialized("transcriptText");
                throw null;
            }
            // Every transcript-area view and action button is hidden first; the status branch then
            // shows only the ones it needs, so nothing from a previous status stays visible.
            textView.setVisibility(8);
            View editView = transcriptEdit;
            if (editView == null) {
                ObjectsUtil.throwUninitialized("transcriptEdit");
                throw null;
            }
            editView.setVisibility(8);
            View pending = pendingBlock;
            if (pending == null) {
                ObjectsUtil.throwUninitialized("pendingBlock");
                throw null;
            }
            pending.setVisibility(8);
            View failed = failedBlock;
            if (failed == null) {
                ObjectsUtil.throwUninitialized("failedBlock");
                throw null;
            }
            failed.setVisibility(8);
            View actions = editActions;
            if (actions == null) {
                ObjectsUtil.throwUninitialized("editActions");
                throw null;
            }
            actions.setVisibility(8);
            View edit = editButton;
            if (edit == null) {
                ObjectsUtil.throwUninitialized("editButton");
                throw null;
            }
            edit.setVisibility(8);
            View retry = retryButton;
            if (retry == null) {
                ObjectsUtil.throwUninitialized("retryButton");
                throw null;
            }
            retry.setVisibility(8);
            View write = writeButton;
            if (write == null) {
                ObjectsUtil.throwUninitialized("writeButton");
                throw null;
            }
            write.setVisibility(8);
            // Ordinals 0 and 1 show the pending block; 2 shows the transcript with editing
            // enabled; 3 shows the transcript or an audio-only text with the write button; 4 shows
            // the failed block with retry and write buttons.
            int blockOrdinal = status.ordinal();
            if (blockOrdinal != 0 && blockOrdinal != 1) {
                if (blockOrdinal != 2) {
                    if (blockOrdinal != 3) {
                        if (blockOrdinal != 4) {
                            BranchErrors.noMatch();
                            return;
                        }
                        View failedView = failedBlock;
                        if (failedView == null) {
                            ObjectsUtil.throwUninitialized("failedBlock");
                            throw null;
                        }
                        failedView.setVisibility(0);
                        View retryView = retryButton;
                        if (retryView == null) {
                            ObjectsUtil.throwUninitialized("retryButton");
                            throw null;
                        }
                        retryView.setVisibility(0);
                        View writeView = writeButton;
                        if (writeView == null) {
                            ObjectsUtil.throwUninitialized("writeButton");
                            throw null;
                        }
                        writeView.setVisibility(0);
                    } else {
                        View shownText = transcriptText;
                        if (shownText == null) {
                            ObjectsUtil.throwUninitialized("transcriptText");
                            throw null;
                        }
                        shownText.setVisibility(0);
                        TextView transcriptView = transcriptText;
                        if (transcriptView == null) {
                            ObjectsUtil.throwUninitialized("transcriptText");
                            throw null;
                        }
                        // A null transcript falls back to the audio-only string so the text view
                        // is never shown empty.
                        if (text == null) {
                            text = getString(R.string.audio_only_transcript);
                            text.getClass();
                        }
                        transcriptView.setText(text);
                        View writeView = writeButton;
                        if (writeView == null) {
                            ObjectsUtil.throwUninitialized("writeButton");
                            throw null;
                        }
                        writeView.setVisibility(0);
                    }
                } else {
                    View shownText = transcriptText;
                    if (shownText == null) {
                        ObjectsUtil.throwUninitialized("transcriptText");
                        throw null;
                    }
                    shownText.setVisibility(0);
                    TextView transcriptView = transcriptText;
                    if (transcriptView == null) {
                        ObjectsUtil.throwUninitialized("transcriptText");
                        throw null;
                    }
                    // Here the fallback is the same string used as the subtitle label for ordinal
                    // 3.
                    if (text == null) {
                        text = getString(2131755144);
                        text.getClass();
                    }
                    transcriptView.setText(text);
                    View editView1 = editButton;
                    if (editView1 == null) {
                        ObjectsUtil.throwUninitialized("editButton");
                        throw null;
                    }
                    editView1.setVisibility(0);
                    View editView2 = editButton;
                    if (editView2 == null) {
                        ObjectsUtil.throwUninitialized("editButton");
                        throw null;
                    }
                    // Re-enabling and clearing the content description undo what the pending
                    // branch sets, since the same button is reused across binds.
                    editView2.setEnabled(true);
                    View editView3 = editButton;
                    if (editView3 == null) {
                        ObjectsUtil.throwUninitialized("editButton");
                        throw null;
                    }
                    editView3.setContentDescription(null);
                }
            } else {
                View pendingView = pendingBlock;
                if (pendingView == null) {
                    ObjectsUtil.throwUninitialized("pendingBlock");
                    throw null;
                }
                pendingView.setVisibility(0);
                TextView pendingLabel = pendingText;
                if (pendingLabel == null) {
                    ObjectsUtil.throwUninitialized("pendingText");
                    throw null;
                }
                pendingLabel.setText(R.string.transcription_in_progress);
                View editView1 = editButton;
                if (editView1 == null) {
                    ObjectsUtil.throwUninitialized("editButton");
                    throw null;
                }
                editView1.setVisibility(0);
                View editView2 = editButton;
                if (editView2 == null) {
                    ObjectsUtil.throwUninitialized("editButton");
                    throw null;
                }
                // The edit button stays visible but disabled, and its content description carries
                // the in-progress text instead.
                editView2.setEnabled(false);
                View editView3 = editButton;
                if (editView3 == null) {
                    ObjectsUtil.throwUninitialized("editButton");
                    throw null;
                }
                editView3.setContentDescription(getString(R.string.audio_excerpt_in_progress));
            }
        }
    }

    /** Passe en mode édition avec le texte donné. */
    public final void startEditing(String text) {
        // The flag and the baseline text are set first, so a bindNote arriving during editing
        // leaves the editor alone and confirmLeaveEdit compares against this text.
        inEditMode = true;
        transcript = text;
        View textView = transcriptText;
        if (textView == null) {
            ObjectsUtil.throwUninitialized("transcriptText");
            throw null;
        }
        textView.setVisibility(8);
        View pending = pendingBlock;
        if (pending == null) {
            ObjectsUtil.throwUninitialized("pendingBlock");
            throw null;
        }
        pending.setVisibility(8);
        View failed = failedBlock;
        if (failed == null) {
            ObjectsUtil.throwUninitialized("failedBlock");
            throw null;
        }
        failed.setVisibility(8);
        View edit = editButton;
        if (edit == null) {
            ObjectsUtil.throwUninitialized("editButton");
            throw null;
        }
        edit.setVisibility(8);
        View retry = retryButton;
        if (retry == null) {
            ObjectsUtil.throwUninitialized("retryButton");
            throw null;
        }
        retry.setVisibility(8);
        View write = writeButton;
        if (write == null) {
            ObjectsUtil.throwUninitialized("writeButton");
            throw null;
        }
        write.setVisibility(8);
        View addMarker = addMarkerButton;
        if (addMarker == null) {
            ObjectsUtil.throwUninitialized("addMarkerButton");
            throw null;
        }
        // The add-marker and delete buttons are hidden while editing; exitEditMode shows them
        // again.
        addMarker.setVisibility(8);
        View delete = deleteButton;
        if (delete == null) {
            ObjectsUtil.throwUninitialized("deleteButton");
            throw null;
        }
        delete.setVisibility(8);
        View editView = transcriptEdit;
        if (editView == null) {
            ObjectsUtil.throwUninitialized("transcriptEdit");
            throw null;
        }
        editView.setVisibility(0);
        View actions = editActions;
        if (actions == null) {
            ObjectsUtil.throwUninitialized("editActions");
            throw null;
        }
        actions.setVisibility(0);
        TextView editText = transcriptEdit;
        if (editText == null) {
            ObjectsUtil.throwUninitialized("transcriptEdit");
            throw null;
        }
        // Setting the text and placing the cursor at its end, or at 0 when the field has no text,
        // lets the user continue typing after the existing transcript.
        editText.setText(text);
        EditText field = transcriptEdit;
        if (field == null) {
            ObjectsUtil.throwUninitialized("transcriptEdit");
            throw null;
        }
        CharSequence content = field.getText();
        field.setSelection(content != null ? content.length() : 0);
        View focusView = transcriptEdit;
        if (focusView == null) {
            ObjectsUtil.throwUninitialized("transcriptEdit");
            throw null;
        }
        // Focus is requested before showSoftInput because the input method is opened for the
        // focused editor.
        focusView.requestFocus();
        InputMethodManager imm = getSystemService(InputMethodManager.class);
        if (imm != null) {
            EditText inputView = transcriptEdit;
            if (inputView == null) {
                ObjectsUtil.throwUninitialized("transcriptEdit");
                throw null;
            }
            imm.showSoftInput(inputView, 0);
        }
        // Back interception is enabled last, once the editor is fully shown.
        editingController.setEnabled(true);
    }
}

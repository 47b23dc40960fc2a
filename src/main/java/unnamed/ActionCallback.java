/*
 * Takes a backup picker's result: it stores the picked Uri and asks for a passphrase in a dialog
 * whose positive button is this same object. On confirmation it copies the passphrase out of the
 * field, clears the field, marks the activity busy and launches the export or import in the
 * activity's lifecycle scope. Status and progress reports are posted to the activity's status text
 * on the UI thread. onResult must run before onClick, because onClick reads the Uri and the field
 * that onResult sets.
 */
package unnamed;

import android.content.DialogInterface;
import android.net.Uri;
import android.text.Editable;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import fr.dorlaren.carnetvocal.R;
import fr.dorlaren.carnetvocal.ui.MoreActivity;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * The backup pickers' results on the settings screen. Kind 0: the created document to export to;
 * 1: the document to import. Each asks the passphrase, then runs the task in the busy state; the
 * export's progress shows in the status line.
 */
public final class ActionCallback implements FileService, DialogInterface.OnClickListener, ProgressListener {
    public final MoreActivity activity;
    public final int kind;
    /**
     * Set by onResult and read by onClick; null until a Uri is picked.
     */
    public Uri uri;
    public EditText passphraseField;

    public ActionCallback(MoreActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onResult(Object result) {
        // Null when the picker was dismissed.
        if (!(result instanceof Uri)) {
            return;
        }
        uri = (Uri) result;
        passphraseField = activity.createInputField(R.string.backup_passphrase_hint);
        // 129 is TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD.
        passphraseField.setInputType(129);
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.screen_margin);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setPadding(margin, 0, margin, 0);
        linearLayout.addView(passphraseField, new LinearLayout.LayoutParams(-1, -2));
        new MaterialAlertDialogBuilder(activity)
                .setTitle(kind == 0 ? R.string.backup_passphrase_title_export : R.string.backup_passphrase_title_import)
                .setMessage(kind == 0 ? R.string.backup_passphrase_message_export : R.string.backup_passphrase_message_import)
                .setView(linearLayout)
                .setNegativeButton(R.string.cancel, new CancelListener(passphraseField, null, 1))
                .setPositiveButton(kind == 0 ? R.string.export_backup : R.string.import_backup, this)
                .show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Editable text = passphraseField.getText();
        // The text is copied into a char array and the field is then cleared, so the field no
        // longer holds the passphrase once the task starts.
        char[] passphrase = new char[text.length()];
        text.getChars(0, text.length(), passphrase, 0);
        text.clear();
        activity.beginTask(kind);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new SuspendBlock(activity, new Pair(uri, passphrase), 11 + kind));
    }

    @Override
    public final void update(Status status) {
        // Any status other than PREPARING or TRANSFERRING shows the finishing text.
        activity.runOnUiThread(() -> activity.status.setText(status == Status.PREPARING
                ? R.string.backup_preparing : status == Status.TRANSFERRING ? R.string.backup_writing : R.string.backup_finishing));
    }

    @Override
    public final void onProgress(long value) {
        // The long value is narrowed to an int for the format string.
        activity.runOnUiThread(() -> activity.status.setText(activity.getString(R.string.backup_progress, (int) value)));
    }
}

/*
 * Restores the activity's keepAudio checkbox to checked when the dialog is cancelled instead of
 * answered.
 */
package unnamed;

import android.content.DialogInterface;

import com.google.android.material.checkbox.MaterialCheckBox;

import fr.dorlaren.carnetvocal.ui.MoreActivity;

public final class KeepAudioCancelListener implements DialogInterface.OnCancelListener {

    public final MoreActivity activity;

    public KeepAudioCancelListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        MaterialCheckBox materialCheckBox = this.activity.keepAudio;
        // An unset checkbox raises Kotlin's UninitializedPropertyAccessException naming keepAudio;
        // throw null runs only if that call returns.
        if (materialCheckBox != null) {
            materialCheckBox.setChecked(true);
        } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("keepAudio");
            throw null;
        }
    }
}

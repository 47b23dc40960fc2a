/*
 * One object serves both a radio group and a check box, and the widget calling it picks the
 * overload. The radio overload shows or hides the service URL field. On check, the check-box
 * overload launches a SuspendBlock built with 9 in the activity's lifecycle scope. On uncheck, it
 * shows a confirmation dialog whose positive button calls beginTask(2) and then launches a
 * SuspendBlock built with 10.
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import fr.dorlaren.carnetvocal.R;
import fr.dorlaren.carnetvocal.ui.MoreActivity;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Kind 0: the service choice shows the URL field for an OpenAI-compatible service. Kind 1: the
 * keep-audio box; checking turns the setting on, unchecking asks first (cancelling re-checks it).
 */
public final class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final MoreActivity activity;

    public CheckedChangeListener(int kind, MoreActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id, including -1 when the group is cleared, sets GONE, so the hidden field
        // takes no layout space.
        activity.serviceUrl.setVisibility(checkedId == R.id.serviceOpenAi ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            // A coroutine launched in the lifecycle scope is cancelled when the activity is
            // destroyed.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT, new SuspendBlock(activity, null, 9));
            return;
        }
        // The negative button's CancelListener has kind 0, so it clears no fields and only calls
        // dialog.cancel. That reaches the same KeepAudioCancelListener as a back press or an
        // outside tap.
        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.keep_audio_off_title)
                .setMessage(R.string.keep_audio_off_message)
                .setOnCancelListener(new KeepAudioCancelListener(activity))
                .setNegativeButton(R.string.cancel, new CancelListener(null, null, 0))
                .setPositiveButton(R.string.keep_audio_off_confirm, (dialog, which) -> {
                    // Runs before the launch, so it takes effect before the coroutine body starts.
                    activity.beginTask(2);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE,
                            CoroutineStart.DEFAULT, new SuspendBlock(activity, null, 10));
                })
                .show();
    }
}

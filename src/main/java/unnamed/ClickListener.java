package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import fr.dorlaren.carnetvocal.ui.MainActivity;
import fr.dorlaren.carnetvocal.ui.MoreActivity;

import androidx.activity.result.ActivityResultLauncher;

import kotlin.collections.CollectionsKt;

/**
 * Clicks of the screens, picked by owner and kind. MainActivity: 0 the record block, 1 the blocked
 * panel's button, 2 the report screen, 3 and 4 the banners' download, 5 the settings screen. MoreActivity
 * ({@link #onOtherClick}): 0 back, 1 export (create-document picker), 2 import (open-document picker).
 */
public final class ClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public ClickListener(final Object owner, final int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(final View view) {
        if (!(this.owner instanceof MainActivity)) {
            onOtherClick(view);
            return;
        }
        final MainActivity activity = (MainActivity) this.owner;
        final StateHolder holder = activity.stateHolder;
        switch (this.kind) {
            case 0: {
                // Idle starts a recording; a second tap while recording stops it.
                if (holder.state instanceof IdleState) {
                    activity.handleEffects(CollectionsKt.listOf(StartRequest.INSTANCE));
                } else if (holder.state instanceof Recording) {
                    holder.state = new StoppingState(StopReason.USER);
                    activity.handleEffects(CollectionsKt.listOf(new StopRequest(StopReason.USER)));
                }
                break;
            }
            case 1: {
                final RecordState state = holder.state;
                if (state instanceof BlockedState && ((BlockedState) state).reason instanceof MicPermissionDenied) {
                    if (((MicPermissionDenied) ((BlockedState) state).reason).canAskAgain) {
                        // The system still shows its prompt: ask, and remember it was asked.
                        ((AppPreferences) activity.prefsLazy.getValue()).prefs.edit().putBoolean("mic_asked", true).apply();
                        ((ActivityResultLauncher<String>) activity.permissionHelper.target)
                                .launch("android.permission.RECORD_AUDIO");
                    } else {
                        // The system will not ask again: the app's own settings page.
                        activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                } else {
                    holder.state = IdleState.INSTANCE;
                    activity.handleEffects(ListConstants.EMPTY);
                }
                break;
            }
            case 2:
                activity.startActivity(new Intent().setClassName(activity, "fr.dorlaren.carnetvocal.ui.PrepareActivity"));
                break;
            case 3:
                // The banner's action downloads its model, or downloads it again after a failure.
                ModelDownloader.startDownload(activity, ModelDownloader.modelFor(activity.viewModel().getModelTier()));
                break;
            case 4:
                ModelDownloader.startDownload(activity, ModelCatalog.WRITING_MODEL);
                break;
            case 5:
                activity.startActivity(new Intent().setClassName(activity, "fr.dorlaren.carnetvocal.ui.MoreActivity"));
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void onOtherClick(final View view) {
        MoreActivity activity = (MoreActivity) this.owner;
        switch (this.kind) {
            case 0:
                // While a task runs, the busy overlay takes the back press.
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1:
                ((ActivityResultLauncher<Object>) activity.fileLauncher.store).launch(
                        "carnet-vocal_sauvegarde_" + java.time.LocalDate.now() + ".cvb");
                return;
            default:
                ((ActivityResultLauncher<Object>) activity.fileLauncher.state).launch(new String[]{"*/*"});
        }
    }
}

package unnamed;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import fr.dorlaren.carnetvocal.ui.MoreActivity;

/**
 * Clicks of the screens, picked by owner and kind. MoreActivity: 0 back, 1 export (create-document
 * picker), 2 import (open-document picker).
 */
public final class ClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public ClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onClick(View view) {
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

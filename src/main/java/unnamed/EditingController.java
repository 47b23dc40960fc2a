package unnamed;

import androidx.activity.OnBackPressedCallback;

import fr.dorlaren.carnetvocal.ui.NoteActivity;

/** Back press while editing a transcript: asks before leaving when the text changed. */
public final class EditingController extends OnBackPressedCallback {
    public final int kind;
    public final NoteActivity activity;

    public EditingController(int kind, NoteActivity activity) {
        super(false);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        activity.confirmLeaveEdit();
    }
}

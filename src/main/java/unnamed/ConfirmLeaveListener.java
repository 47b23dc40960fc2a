/*
 * Dialog click handler bound to a NoteActivity; each click calls exitEditMode, whatever button
 * index arrives.
 */
package unnamed;

import android.content.DialogInterface;

import fr.dorlaren.carnetvocal.ui.NoteActivity;

/** Positive button of the leave-edit dialog: drops the changes. */
public final class ConfirmLeaveListener implements DialogInterface.OnClickListener {
    public final NoteActivity activity;
    public final int kind;

    public ConfirmLeaveListener(NoteActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.exitEditMode();
    }
}

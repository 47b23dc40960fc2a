package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Negative button of the screen's dialogs: cancels the dialog, so its cancel listener runs.
 * Kind 1 (key dialog) first empties the typed fields.
 */
public final class CancelListener implements DialogInterface.OnClickListener {
    public final EditText first;
    public final EditText second;
    public final int kind;

    public CancelListener(EditText first, EditText second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.kind == 1) {
            this.first.getText().clear();
            if (this.second != null) {
                this.second.getText().clear();
            }
        }
        dialog.cancel();
    }
}

package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import fr.dorlaren.carnetvocal.ui.MoreActivity;

import kotlin.jvm.functions.Function1;

/**
 * Positive button of the key dialog: the typed key goes to the screen's key field and, when the
 * dialog also asked for it, a non-blank base URL to the URL field; then the callback runs.
 */
public final class ConfirmListener implements DialogInterface.OnClickListener {
    public final MoreActivity activity;
    public final EditText keyField;
    public final EditText urlField;
    public final boolean replacing;
    public final Function1 callback;

    public ConfirmListener(MoreActivity activity, EditText keyField, EditText urlField, boolean replacing, Function1 callback) {
        this.activity = activity;
        this.keyField = keyField;
        this.urlField = urlField;
        this.replacing = replacing;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.apiKeyField.setText(keyField.getText());
        keyField.getText().clear();
        if (urlField != null && !StringUtils.isBlank(urlField.getText())) {
            activity.serviceUrl.setText(StringUtils.trim(urlField.getText()));
        }
        callback.invoke(keyField);
    }
}

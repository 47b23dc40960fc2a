package unnamed;

import android.view.View;

import fr.dorlaren.carnetvocal.ui.MoreActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * API key actions of the settings screen. Kind 0: save the typed key; 1: the key dialog's callback
 * (save what it typed); 2: open the key dialog; the (client, activity) form clears the key.
 */
public final class ActionListener implements View.OnClickListener, Function1<Object, Unit> {
    public final MoreActivity activity;
    public final ApiClient client;
    public final int kind;

    public ActionListener(MoreActivity activity, ApiClient client, int kind) {
        this.activity = activity;
        this.client = client;
        this.kind = kind;
    }

    public ActionListener(ApiClient client, MoreActivity activity) {
        this(activity, client, 3);
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 2:
                activity.showKeyDialog(client.hasKey(), new ActionListener(activity, client, 1));
                return;
            case 3:
                client.settings.putString("api_key", null);
                activity.updateApiKeyUi(client);
                return;
            default:
                invoke(view);
        }
    }

    @Override
    public final Unit invoke(Object source) {
        if (activity.saveApiKey(client)) {
            activity.updateApiKeyUi(client);
        }
        return Unit.INSTANCE;
    }
}

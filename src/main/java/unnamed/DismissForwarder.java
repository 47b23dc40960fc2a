/*
 * Popup dismiss listener that passes each PopupWindow dismissal on to its MenuPopupHelper's
 * dismiss method.
 */
package unnamed;

import android.widget.PopupWindow;

public final class DismissForwarder implements PopupWindow.OnDismissListener {
    public final MenuPopupHelper helper;

    public DismissForwarder(MenuPopupHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onDismiss() {
        this.helper.dismiss();
    }
}

/*
 * When the popup closes, removes the given global-layout listener from the anchor view's
 * ViewTreeObserver so it stops firing. The anchor view must still be set at dismiss time, since a
 * null anchor makes onDismiss throw.
 */
package unnamed;

import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {

    public final androidx.appcompat.widget.ListPopupWindow handler;
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public PopupDismissListener(androidx.appcompat.widget.ListPopupWindow handler, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        this.handler = handler;
        this.layoutListener = layoutListener;
    }

    @Override
    public final void onDismiss() {
        ViewTreeObserver viewTreeObserver = this.handler.getAnchorView().getViewTreeObserver();
        if (viewTreeObserver != null) {
            viewTreeObserver.removeGlobalOnLayoutListener(this.layoutListener);
        }
    }
}

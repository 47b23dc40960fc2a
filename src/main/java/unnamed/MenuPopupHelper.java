/*
 * Builds a menu popup once for one MenuBuilder and anchor view, caches it in the popup field, and
 * shows it at an optional touch offset. getPopup copies the helper's callback, modal flag,
 * gravity, anchor and dismiss forwarder onto the popup only when it first caches it, so later
 * changes to those helper fields are not copied again until dismiss clears the cache. show,
 * isShowing and dismiss all work through that cached instance.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

public class MenuPopupHelper {
    /**
     * Registered on the popup as its dismiss listener; per the comment in dismiss, it calls back
     * into this helper once the popup closes.
     */
    public final DismissForwarder dismissHandler;
    public MenuPresenter.Callback callback;
    public MenuPopup popup;
    public View anchorView;
    public final MenuBuilder menu;
    public PopupWindow.OnDismissListener dismissListener;
    public final Context context;
    public final boolean overflowOnly;
    public final int popupStyleAttr;
    public boolean modal;
    public int gravity;

    public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView, boolean overflowOnly, int popupStyleAttr, int popupStyleRes) {
        this.gravity = 8388611;
        this.dismissHandler = new DismissForwarder(this);
        this.context = context;
        this.menu = menu;
        this.anchorView = anchorView;
        this.overflowOnly = overflowOnly;
        this.popupStyleAttr = popupStyleAttr;
    }

    public final MenuPopup getPopup() {
        MenuPopup menuPopup = this.popup;

        if (menuPopup == null) {
            Display display = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            boolean cps = true;
            Point point = new Point();

            // getRealSize reports the full physical display without subtracting system bars, so
            // the check below uses the whole screen.
            display.getRealSize(point);

            // 2131099670: minimum smallest screen width for cascading menus
            if(Math.min(point.x, point.y) >= this.context.getResources().getDimensionPixelSize(2131099670)) {
                cps = false;
            }

            if(cps) {
            } else {
            }

            menuPopup.addMenu(this.menu);
            menuPopup.setOnDismissListener(this.dismissHandler);
            menuPopup.setAnchorView(this.anchorView);
            menuPopup.setCallback(this.callback);
            menuPopup.setModal(this.modal);
            menuPopup.setGravity(this.gravity);
            this.popup = menuPopup;
        }

        return menuPopup;
    }


    public final boolean isShowing() {
        MenuPopup menuPopup = this.popup;
        // False while no popup has been cached yet.
        return menuPopup != null?menuPopup.isShowing():false;
    }

    public void dismiss() {
        // A showing popup is dismissed first; its dismiss listener calls back here to drop it.
        if (isShowing()) {
            this.popup.dismiss();
            return;
        }
        // Reached only once the popup is no longer showing; dropping the cache makes the next
        // getPopup build a popup with the current settings.
        this.popup = null;
        if(this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
    }

    /**
     * With useEpicenter, x and y become the popup's offsets and also centre its epicenter bounds;
     * without it, offsets already set on the popup are left unchanged.
     */
    public final void show(int x, int y, boolean useEpicenter, boolean forceShowIcon) {
        MenuPopup menuPopup = this.getPopup();
        menuPopup.setForceShowIcon(forceShowIcon);
        if(useEpicenter) {
            // After resolving start/end against the anchor's layout direction, the low three bits
            // hold horizontal gravity and 5 is right alignment, so x is shifted left by the
            // anchor's width.
            if((Gravity.getAbsoluteGravity(this.gravity, this.anchorView.getLayoutDirection()) & 7) == 5) {
                x -= this.anchorView.getWidth();
            }

            menuPopup.setHorizontalOffset(x);
            menuPopup.setVerticalOffset(y);
            float density = this.context.getResources().getDisplayMetrics().density;
            // Half of a 48dp square in pixels: at density 2.0, 48 * 2 / 2 = 48, so the bounds span
            // x-48..x+48 and y-48..y+48.
            int halfSize = (int)(48.0F * density / 2.0F);
            menuPopup.setEpicenterBounds(new Rect(x - halfSize, y - halfSize, x + halfSize, y + halfSize));
        }

        menuPopup.show();
    }
}

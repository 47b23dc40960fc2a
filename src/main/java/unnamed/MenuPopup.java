/*
 * Declares what a menu popup offers: adding a MenuBuilder, and setting the anchor, gravity,
 * offsets, epicenter bounds, icon display, modality, callback and dismiss listener. show(),
 * isShowing() and dismiss() act on the popup itself. Every method is abstract, so each subclass
 * decides how a setting takes effect.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

public abstract class MenuPopup {
    public abstract void addMenu(MenuBuilder menu);

    public abstract void setOnDismissListener(PopupWindow.OnDismissListener listener);

    public abstract void setAnchorView(View anchor);

    public abstract void setCallback(MenuPresenter.Callback callback);

    public abstract void setModal(boolean modal);

    public abstract void setGravity(int gravity);

    public abstract boolean isShowing();

    public abstract void dismiss();

    public abstract void setForceShowIcon(boolean forceShowIcon);

    public abstract void setHorizontalOffset(int x);

    public abstract void setVerticalOffset(int y);

    public abstract void setEpicenterBounds(Rect bounds);

    public abstract void show();
}

/*
 * Connects a menu to an AlertDialog that lists the menu's items. Clicking row n performs the
 * matching menu item, and dismissing the dialog closes the menu through the presenter. Closing
 * this menu, or all menus, dismisses the dialog. Back and Menu keys close everything after a
 * tracked press and release; other keys are tried as menu shortcuts. onClick, onDismiss and onKey
 * use the fields without null checks, so all three must be set before events arrive.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.MenuItem;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ListMenuPresenter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

public final class DialogKeyHandler implements DialogInterface.OnKeyListener, DialogInterface.OnClickListener,
      DialogInterface.OnDismissListener, MenuPresenter.Callback {
   public MenuBuilder menu;
   public AlertDialog dialog;
   public ListMenuPresenter adapter;

   @Override
   public final boolean onOpenSubMenu(MenuBuilder subMenu) {
      return false;
   }

   @Override
   public final void onCloseMenu(MenuBuilder closed, boolean allMenusAreClosing) {
      if (allMenusAreClosing || closed == this.menu) {
         AlertDialog dialog = this.dialog;
         if (dialog != null) {
            dialog.dismiss();
         }
      }
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      MenuBuilder menu = this.menu;
      ListMenuPresenter presenter = this.adapter;
      ListAdapter menuAdapter = presenter.getAdapter();

      // which is the clicked row; the adapter item at that position is performed as a MenuItem
      // with no presenter and flags 0.
      menu.performItemAction((MenuItem) menuAdapter.getItem(which), null, 0);
   }

   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
      this.adapter.onCloseMenu(this.menu, true);
   }

   @Override
   public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
      MenuBuilder menu = this.menu;
      if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
         // A first press of Back or Menu starts tracking and consumes the key. The matching
         // release, when tracked and not cancelled, closes the menu and dismisses the dialog. If
         // the window, decor view or dispatcher state is missing, the event falls through.
         if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            Window window = this.dialog.getWindow();
            if (window != null) {
               View decorView = window.getDecorView();
               if (decorView != null) {
                  KeyEvent.DispatcherState dispatcherState = decorView.getKeyDispatcherState();
                  if (dispatcherState != null) {
                     dispatcherState.startTracking(event, this);
                     return true;
                  }
               }
            }
         } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
            Window window = this.dialog.getWindow();
            if (window != null) {
               View decorView = window.getDecorView();
               if (decorView != null) {
                  KeyEvent.DispatcherState dispatcherState = decorView.getKeyDispatcherState();
                  if (dispatcherState != null && dispatcherState.isTracking(event)) {
                     menu.close(true);
                     dialogInterface.dismiss();
                     return true;
                  }
               }
            }
         }
      }

      // Any other key, and any Back or Menu event not consumed above, is offered to the menu as a
      // shortcut; the result reports whether an item took it.
      return menu.performShortcut(keyCode, event, 0);
   }
}

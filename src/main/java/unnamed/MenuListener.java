/*
 * Callback pair for a menu builder: one for a selected item, one for a change of mode.
 */
package unnamed;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

public interface MenuListener {
    void onMenuItemSelected(MenuBuilder menu, MenuItem item);

    void onStateChanged(MenuBuilder menu, boolean mode);
}

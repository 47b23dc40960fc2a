package unnamed;

import android.view.MenuItem;

/**
 * Callback for an options menu: item selection and mode changes.
 */
public interface MenuListener {
    void onMenuItemSelected(OptionsMenu menu, MenuItem item);

    void onStateChanged(OptionsMenu menu, MenuMode mode);
}

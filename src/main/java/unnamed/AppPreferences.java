/*
 * Holds one SharedPreferences instance, which callers read and edit directly.
 */
package unnamed;

import android.content.SharedPreferences;

public final class AppPreferences {
    public final SharedPreferences prefs;

    public AppPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }
}

/*
 * Mutable pair of an integer result code and a font Uri.
 */
package unnamed;

import android.net.Uri;

public final class FontResult {
    public int resultCode;
    public Uri uri;
}

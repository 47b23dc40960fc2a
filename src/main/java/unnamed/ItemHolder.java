/*
 * Wraps one raw ArrayList, created empty per instance; the final field fixes the list object, not
 * its contents.
 */
package unnamed;

import java.util.ArrayList;

public final class ItemHolder {
    public final ArrayList items = new ArrayList<>();
}

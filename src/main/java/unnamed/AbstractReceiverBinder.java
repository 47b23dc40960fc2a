/*
 * Base for several helpers whose two shared fields, host and target, change meaning with the
 * constructor used: a list of ListEntry objects, a cache of menu-item wrappers with a Context, or
 * a broadcast receiver bound to a DelegateHost's context. register and unregister work as a pair
 * around one ChangeReceiver stored in target. Subclasses build the IntentFilter and supply the
 * other abstract hooks.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.view.MenuItem;

import java.util.ArrayList;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.math.MathUtils;

public abstract class AbstractReceiverBinder {

    // Selon le constructeur : liste d'entrées, table des éléments de menu ou hôte du récepteur.
    public Object host;
    // Selon le constructeur : contexte ou récepteur enregistré.
    public Object target;

    /**
     * Fills host with i new ListEntry objects, so host is an ArrayList here and the receiver and
     * menu methods cannot be used on this instance.
     */
    public AbstractReceiverBinder(int i) {
        host = new ArrayList<>();
        for (int i1 = 0; i1 < i; i1++) {
            ((ArrayList) host).add(new ListEntry());
        }
    }

    /**
     * Gives how far index is past value as a share of delta, held to the range 0 to 1; for example
     * index 15, value 10, delta 10 gives 0.5, and index 40 gives 3.0 clamped to 1.
     */
    public static float calculateFraction(int index, int value, int delta) {
        float fraction = (float)(index - value) / delta;
        return MathUtils.clamp(fraction, 0.0F, 1.0F);
    }

    /**
     * Needs host to be a DelegateHost. An IllegalArgumentException from unregisterReceiver is
     * swallowed, so calling this when nothing is registered does no harm, and target is cleared
     * either way.
     */
    public void unregister() {
        ChangeReceiver receiver = (ChangeReceiver) this.target;
        if (receiver != null) {
            try {
                ((DelegateHost) host).context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
            }
            this.target = null;
        }
    }

    /**
     * Needs host to be a SimpleArrayMap or null and target a Context. Each SupportMenuItem gets
     * one MenuItemWrapperICS, cached so later calls return the same wrapper; other items come back
     * unchanged.
     */
    public MenuItem wrapMenuItem(MenuItem item) {
        if (item instanceof SupportMenuItem) {
            SupportMenuItem compatItem = (SupportMenuItem) item;
            SimpleArrayMap items = (SimpleArrayMap) this.host;
            if (items == null) {
                items = new SimpleArrayMap(0);
                this.host = items;
            }
            MenuItem wrapped = (MenuItem) items.get(compatItem);
            if (wrapped == null) {
                wrapped = new MenuItemWrapperICS((Context) target, compatItem);
                ((SimpleArrayMap) this.host).put(compatItem, wrapped);
            }
            return wrapped;
        }
        return item;
    }

    public void register() {
        // Drops any earlier registration first, so the receiver is never registered twice with
        // different filters.
        unregister();
        IntentFilter filter = createIntentFilter();
        // With an empty filter, nothing is registered and target stays null after the unregister
        // above.
        if (filter.countActions() == 0) {
            return;
        }
        ChangeReceiver receiver = (ChangeReceiver) this.target;
        if (receiver == null) {
            receiver = new ChangeReceiver(0, this);
            this.target = receiver;
        }
        ((DelegateHost) host).context.registerReceiver(receiver, filter);
    }

    public AbstractReceiverBinder(Context context) {
        this.target = context;
    }

    public AbstractReceiverBinder(DelegateHost host) {
        this.host = host;
    }

    public abstract void onChange();

    public abstract IntentFilter createIntentFilter();

    public abstract int computeValue();

    public abstract void start();

    public abstract void stop();

    public abstract void bindState(Object state);

    public abstract void reset();

    public abstract void release();

    public abstract void refresh();

}

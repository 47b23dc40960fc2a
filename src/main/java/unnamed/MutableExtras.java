/*
 * Starts with the entries of another Extras, copied in with putAll.
 */
package unnamed;

public final class MutableExtras extends Extras {
    public MutableExtras(Extras initial) {
        this.values.putAll(initial.values);
    }
}

/*
 * Float property for a FocusRingDrawable in which each set only asks the drawable to redraw and
 * each read gives 0.
 */
package unnamed;

import android.util.FloatProperty;

import com.google.android.material.focus.FocusRingDrawable;

public final class FocusRingFloatProperty extends FloatProperty {
    public FocusRingFloatProperty(String name) {
        super(name);
    }

    @Override
    public final void setValue(Object obj, float f) {
        // The target must be a FocusRingDrawable; any other object fails this cast with
        // ClassCastException.
        FocusRingDrawable focusRingDrawable = (FocusRingDrawable) obj;
        focusRingDrawable.invalidateSelf();
    }

    @Override
    public final Object get(Object obj) {
        float f = 0.0f;
        return Float.valueOf(f);
    }
}

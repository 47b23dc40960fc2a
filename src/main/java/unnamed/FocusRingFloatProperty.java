package unnamed;

import android.util.FloatProperty;

import com.google.android.material.focus.FocusRingDrawable;

public final class FocusRingFloatProperty extends FloatProperty {
    public FocusRingFloatProperty(String name) {
        super(name);
    }

    @Override
    public final void setValue(Object obj, float f) {
        FocusRingDrawable focusRingDrawable = (FocusRingDrawable) obj;
        focusRingDrawable.l = f;
        focusRingDrawable.invalidateSelf();
    }

    @Override
    public final Object get(Object obj) {
        float f = ((FocusRingDrawable) obj).l;
        return Float.valueOf(f);
    }
}

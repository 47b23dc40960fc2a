/*
 * Keeps an AnimationHandler's mDurationScale equal to the system animator duration scale by
 * copying each new value passed to onChanged.
 */
package unnamed;

import android.animation.ValueAnimator;
import androidx.dynamicanimation.animation.AnimationHandler;

public final class DurationScaleListener implements ValueAnimator.DurationScaleChangeListener {

    public final AnimationHandler controller;

    public DurationScaleListener(AnimationHandler controller) {
        this.controller = controller;
    }

    @Override
    public final void onChanged(float scale) {
        this.controller.mDurationScale = scale;
    }
}

package unnamed;

import android.animation.ValueAnimator;

public final class DurationScaleListener implements ValueAnimator.DurationScaleChangeListener {

    public final AnimationController controller;

    public DurationScaleListener(AnimationController controller) {
        this.controller = controller;
    }

    /**
     * Copies each new system duration scale into the controller's state.
     */
    @Override
    public final void onChanged(float scale) {
        ((AnimationState) this.controller.state).durationScale = scale;
    }
}

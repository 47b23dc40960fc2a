package unnamed;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.PathInterpolator;

import java.util.Collections;

public final class BoundsAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final AnimationState animationState;
    public final InsetsBounds endInsets;
    public final InsetsBounds startInsets;
    public final View targetView;
    public final int typeMask;

    public BoundsAnimationUpdater(AnimationState animationState, InsetsBounds insetsBounds, InsetsBounds endInsets, int i, View view) {
        this.animationState = animationState;
        this.startInsets = insetsBounds;
        this.endInsets = endInsets;
        this.typeMask = i;
        this.targetView = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float animatedFraction = valueAnimator.getAnimatedFraction();
        AnimationState animationState2 = this.animationState;
        InsetsAnimationImpl impl = animationState2.impl;
        // The fraction must be set before getInterpolatedFraction, or the interpolated value would
        // lag one frame.
        impl.setFraction(animatedFraction);
        float fraction = impl.getInterpolatedFraction();
        PathInterpolator pathInterpolator = InsetsAnimations.INTERPOLATOR;
        int i = Build.VERSION.SDK_INT;
        InsetsBounds startInsets2 = this.startInsets;
        // Builder class is chosen by SDK level, newest first.
        InsetsBuilder builder = i >= 36 ? new InsetsBuilder36(startInsets2) : i >= 35 ? new InsetsBuilder35(startInsets2) : i >= 34 ? new InsetsBuilder34(startInsets2) : i >= 31 ? new InsetsBuilder31(startInsets2) : i >= 30 ? new InsetsBuilder30(startInsets2) : i >= 29 ? new InsetsBuilder29(startInsets2) : new LegacyInsetsBuilder(startInsets2);
        // Visits each single-bit type from 1 to 512, ten in all; types outside typeMask copy the
        // start insets unchanged.
        for (int i2 = 1; i2 <= 512; i2 <<= 1) {
            InsetsImpl startImpl = startInsets2.impl;
            if ((this.typeMask & i2) == 0) {
                builder.set(i2, startImpl.getInsets(i2));
            } else {
                Inset current = startImpl.getInsets(i2);
                Inset target = this.endInsets.impl.getInsets(i2);
                // Each side's offset is (start - end) * (1 - fraction) plus 0.5, truncated: start
                // 100, end 0, fraction 0.25 gives 75. Truncation rounds negative offsets toward
                // zero.
                float f = 1.0f - fraction;
                builder.set(i2, InsetsBounds.insetBy(current, (int) (((current.left - target.left) * f) + 0.5d), (int) (((current.top - target.top) * f) + 0.5d), (int) (((current.right - target.right) * f) + 0.5d), (int) (((current.bottom - target.bottom) * f) + 0.5d)));
            }
        }
        // Applies the rebuilt insets for this one animation only.
        InsetsAnimations.apply(this.targetView, builder.build(), Collections.singletonList(animationState2));
    }
}

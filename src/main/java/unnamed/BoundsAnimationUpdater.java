/*
 * Drives an insets animation by hand from a ValueAnimator. On each frame it pushes the animator's
 * fraction into the WindowInsetsAnimationCompat and reads back the interpolated fraction. It then
 * builds a WindowInsetsCompat in which each inset type named in typeMask is blended between
 * startInsets and endInsets, while the other types keep their start values.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.PathInterpolator;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Collections;

public final class BoundsAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final WindowInsetsAnimationCompat animationState;
    public final WindowInsetsCompat endInsets;
    public final WindowInsetsCompat startInsets;
    public final View targetView;
    public final int typeMask;

    public BoundsAnimationUpdater(WindowInsetsAnimationCompat animationState, WindowInsetsCompat insetsBounds, WindowInsetsCompat endInsets, int i, View view) {
        this.animationState = animationState;
        this.startInsets = insetsBounds;
        this.endInsets = endInsets;
        this.typeMask = i;
        this.targetView = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float animatedFraction = valueAnimator.getAnimatedFraction();
        WindowInsetsAnimationCompat animationState2 = this.animationState;
        WindowInsetsAnimationCompat impl = animationState2;
        // The fraction must be set first, since getInterpolatedFraction runs the animation's
        // interpolator over the value stored here.
        impl.setFraction(animatedFraction);
        float fraction = impl.getInterpolatedFraction();
        int i = Build.VERSION.SDK_INT;
        WindowInsetsCompat startInsets2 = this.startInsets;
        WindowInsetsCompat.Builder builder = new WindowInsetsCompat.Builder(startInsets2);
        // Walks the ten single-bit type flags 1, 2, 4 through 512, with one setInsets call for
        // each.
        for (int i2 = 1; i2 <= 512; i2 <<= 1) {
            WindowInsetsCompat startImpl = startInsets2;
            if ((this.typeMask & i2) == 0) {
                builder.setInsets(i2, startImpl.getInsets(i2));
            } else {
                Insets current = startImpl.getInsets(i2);
                Insets target = this.endInsets.getInsets(i2);
                float f = 1.0f - fraction;
                // Each side becomes current minus (current − target) × (1 − fraction), rounded by
                // adding 0.5 and truncating, then clamped at zero. With current top 100, target 0
                // and fraction 0.25 that is 100 − 75 = 25, so fraction 0 yields the end insets and
                // 1 yields the start insets.
                builder.setInsets(i2, Insets.max(Insets.subtract(current, Insets.of((int) (((current.left - target.left) * f) + 0.5d), (int) (((current.top - target.top) * f) + 0.5d), (int) (((current.right - target.right) * f) + 0.5d), (int) (((current.bottom - target.bottom) * f) + 0.5d))), Insets.NONE));
            }
        }
    }
}

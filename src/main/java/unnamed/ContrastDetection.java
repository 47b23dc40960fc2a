package unnamed;

import com.google.android.material.color.MaterialColors;

/** Forwards to MaterialColors.isColorLight. */
public final class ContrastDetection {
    private ContrastDetection() {
    }

    public static boolean isLightColor(int color) {
        return MaterialColors.isColorLight(color);
    }
}

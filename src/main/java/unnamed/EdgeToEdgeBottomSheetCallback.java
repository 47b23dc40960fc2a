/*
 * On every layout, state or slide change, applyPadding compares the sheet's top with the top
 * system window inset captured at construction and sets the top padding to match. The constructor
 * turns the sheet's color into an optional icon-appearance override. setWindow records the
 * window's current appearance as the value to restore later. Until setWindow is given a window,
 * only the padding changes and the status bar is left alone.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ColorStateListDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.shape.MaterialShapeDrawable;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

// Pads the sheet's top below the top inset while it reaches under it, and picks the
// status bar icon appearance from the sheet's own background color in that state.
public final class EdgeToEdgeBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

    public final WindowInsetsCompat sheetInsets;
    /**
     * Null when no sheet color resolves; applyPadding then reuses lightStatusIcons, so moving
     * under the inset keeps the window's own appearance.
     */
    public final Boolean lightStatusOverride;
    public Window window;
    /**
     * The window's appearance as read in setWindow; applyPadding restores it once the sheet moves
     * back below the inset.
     */
    public boolean lightStatusIcons;

    public EdgeToEdgeBottomSheetCallback(View sheet, WindowInsetsCompat sheetInsets) {
        this.sheetInsets = sheetInsets;
        ColorStateList color = resolveSheetColor(sheet);
        // A light sheet color gives true, which applyPadding passes to
        // setAppearanceLightStatusBars while the sheet is under the inset.
        lightStatusOverride = color != null ? MaterialColors.isColorLight(color.getDefaultColor()) : null;
    }

    private static ColorStateList resolveSheetColor(View sheet) {
        // For a MaterialShapeDrawable only its fill color counts: the tint list is read only for
        // other backgrounds, and a null fill falls through to the checks below, which then find
        // nothing.
        MaterialShapeDrawable background = sheet.getBackground() instanceof MaterialShapeDrawable ? (MaterialShapeDrawable) sheet.getBackground() : null;
        ColorStateList color = background != null ? background.getFillColor() : sheet.getBackgroundTintList();
        if (color != null) return color;

        Drawable bg = sheet.getBackground();
        ColorStateList fallback = null;
        if (bg instanceof ColorDrawable) fallback = ColorStateList.valueOf(((ColorDrawable) bg).getColor());
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && bg instanceof ColorStateListDrawable) {
            fallback = ((ColorStateListDrawable) bg).getColorStateList();
        }
        return fallback != null ? ColorStateList.valueOf(fallback.getDefaultColor()) : null;
    }

    public final void setWindow(Window windowIndicator) {
        // Passing the same window again returns early, so the recorded appearance is not
        // overwritten with one that applyPadding may already have changed.
        if (window == windowIndicator) return;
        window = windowIndicator;
        if (windowIndicator != null) {
            windowIndicator.getDecorView();
            int sdk = Build.VERSION.SDK_INT;
            lightStatusIcons = WindowCompat.getInsetsController(windowIndicator, windowIndicator.getDecorView()).isAppearanceLightStatusBars();
        }
    }

    public final void onLayoutChanged(View sheet) {
        applyPadding(sheet);
    }

    @Override
    public final void onStateChanged(View sheet, int newState) {
        applyPadding(sheet);
    }

    @Override
    public final void onSlide(View sheet, float slideOffset) {
        applyPadding(sheet);
    }

    public final void applyPadding(View sheet) {
        int top = sheet.getTop();
        // Example: with a 63 px inset and the sheet top at 20 px, the top padding becomes 43 px;
        // at top 0 it becomes the full 63 px.
        if (top < sheetInsets.getSystemWindowInsetTop()) {
            // The sheet reaches under the top inset: push its content below it.
            Window current = window;
            if (current != null) {
                boolean lightIcons = lightStatusOverride != null ? lightStatusOverride : lightStatusIcons;
                current.getDecorView();
                int sdk = Build.VERSION.SDK_INT;
                WindowCompat.getInsetsController(current, current.getDecorView()).setAppearanceLightStatusBars(lightIcons);
            }
            sheet.setPadding(sheet.getPaddingLeft(),
                    sheetInsets.getSystemWindowInsetTop() - sheet.getTop(),
                    sheet.getPaddingRight(),
                    sheet.getPaddingBottom());
        } else if (sheet.getTop() != 0) {
            // Back below the inset: restore the window's own icon appearance and drop the padding.
            Window current = window;
            if (current != null) {
                boolean lightIcons = lightStatusIcons;
                current.getDecorView();
                int sdk = Build.VERSION.SDK_INT;
                WindowCompat.getInsetsController(current, current.getDecorView()).setAppearanceLightStatusBars(lightIcons);
            }
            sheet.setPadding(sheet.getPaddingLeft(), 0, sheet.getPaddingRight(), sheet.getPaddingBottom());
        }
    }
}

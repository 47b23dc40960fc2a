package unnamed

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** Keeps a screen's content clear of the system bars once it draws edge to edge. */
object WindowInsetsHelper {
    /** Pads the root by the system bars. */
    fun applyWindowInsetPadding(root: View) {
        val left = root.paddingLeft
        val top = root.paddingTop
        val right = root.paddingRight
        val bottom = root.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom)
            insets
        }
    }

    /** Lets a scrolling view draw under the navigation bar while its content scrolls clear of it. */
    fun setupEdgeToEdge(scroller: View) {
        if (scroller is android.view.ViewGroup) scroller.clipToPadding = false
    }
}

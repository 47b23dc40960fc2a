package unnamed

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Adds the system bar insets to the view's initial paddings: left, top and right only where asked,
 * bottom always.
 */
class PaddingInsetsListener(
    private val top: Boolean,
    private val right: Boolean,
    private val paddingLeft: Int,
    private val left: Boolean,
    private val paddingTop: Int,
    private val paddingRight: Int,
    private val paddingBottom: Int,
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(
            paddingLeft + if (left) bars.left else 0,
            paddingTop + if (top) bars.top else 0,
            paddingRight + if (right) bars.right else 0,
            paddingBottom + bars.bottom,
        )
        return insets
    }
}

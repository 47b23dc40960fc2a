package unnamed

import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

/** A paragraph laid out for the PDF at a fixed width; drawn from its top left corner. */
class TextBlock(@JvmField val layout: StaticLayout) {
    fun getHeight(): Float = layout.height.toFloat()

    companion object {
        @JvmStatic
        fun of(text: CharSequence, paint: TextPaint, width: Int): TextBlock =
            TextBlock(
                StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setIncludePad(false)
                    .build(),
            )
    }
}

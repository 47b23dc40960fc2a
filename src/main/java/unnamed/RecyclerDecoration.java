package unnamed;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerDecoration {

    /**
     * Subclasses draw onto canvas on top of the content of parent.
     */
    public abstract void drawOver(Canvas canvas, RecyclerView parent);
}

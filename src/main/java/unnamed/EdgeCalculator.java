/*
 * Measures child views and the container along one axis of a RecyclerView layout. Orientation 0
 * uses left/right and width; every other value uses top/bottom and height. Item edges include
 * decorations and margins; the padded bounds give the usable content range between start and end.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;

public final class EdgeCalculator {
   public final int orientation;
   public final RecyclerView.LayoutManager layout;

   public EdgeCalculator(RecyclerView.LayoutManager layout, int orientation) {
      this.orientation = orientation;
      this.layout = layout;
   }

   /**
    * Takes the decorated right or bottom edge and adds the matching margin, e.g. decorated right
    * 200 with rightMargin 8 gives 208.
    */
   public final int getDecoratedEnd(View view) {
      int edge;
      int margin;
      switch(this.orientation) {
      case 0: {
         // The cast requires the view's layout params to be RecyclerView.LayoutParams, otherwise a
         // ClassCastException is thrown.
         ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
         edge = this.layout.getDecoratedRight(view);
         margin = params.rightMargin;
         break;
      }
      default: {
         ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
         edge = this.layout.getDecoratedBottom(view);
         margin = params.bottomMargin;
         break;
      }
      }
      return edge + margin;
   }

   /**
    * Subtracts the leading margin from the decorated left or top edge, e.g. decorated top 50 with
    * topMargin 4 gives 46, so the margin counts as part of the item.
    */
   public final int getDecoratedStart(View view) {
      int edge;
      int margin;
      switch(this.orientation) {
      case 0: {
         ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
         edge = this.layout.getDecoratedLeft(view);
         margin = params.leftMargin;
         break;
      }
      default: {
         ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
         edge = this.layout.getDecoratedTop(view);
         margin = params.topMargin;
         break;
      }
      }
      return edge - margin;
   }

   /**
    * Size minus trailing padding, e.g. width 1080 with paddingRight 16 gives 1064, the last usable
    * coordinate.
    */
   public final int getEndAfterPadding() {
      int orientation = this.orientation;
      RecyclerView.LayoutManager layout = this.layout;
      int size;
      int padding;
      switch(orientation) {
      case 0:
         size = layout.getWidth();
         padding = layout.getPaddingRight();
         break;
      default:
         size = layout.getHeight();
         padding = layout.getPaddingBottom();
         break;
      }
      return size - padding;
   }

   /**
    * The start of the usable range is just the leading padding, since coordinates begin at zero.
    */
   public final int getStartAfterPadding() {
      int orientation = this.orientation;
      RecyclerView.LayoutManager layout = this.layout;
      switch(orientation) {
      case 0:
         return layout.getPaddingLeft();
      default:
         return layout.getPaddingTop();
      }
   }
}

/*
 * Paints the theme's list divider along the bottom and right edge of every visible RecyclerView
 * child, and reserves matching space. getItemOffsets leaves dividerSize pixels to the right of and
 * below each item. onDraw fills those gaps, bottom strips first and then right strips, reading
 * each child's current bounds and margins on every pass.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Holds a single attribute, so obtainStyledAttributes returns the theme's listDivider drawable
     * at index 0.
     */
    public static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    public Drawable divider;
    /**
     * Thickness in pixels of every strip, and also the offset reserved in getItemOffsets, so
     * drawing and spacing stay in step.
     */
    public int dividerSize = 1;

    public GridDividerDecoration(Context context) {
        TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        this.divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawVertical(c, parent);
        drawHorizontal(c, parent);
    }

    /**
     * Draws a dividerSize-high strip under each child. Example: a child with left 0, right 100 and
     * bottom 50 and no margins gets bounds (0, 50, 101, 51). The extra dividerSize on the right
     * fills the corner below the right-hand strip.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int left = view.getLeft() - params.leftMargin;
            int right = this.dividerSize + view.getRight() + params.rightMargin;
            int top = view.getBottom() + params.bottomMargin;
            int bottom = top + this.dividerSize;
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }
    }

    /**
     * Draws a dividerSize-wide strip just right of each child, running from the top of its top
     * margin to the bottom of its bottom margin.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int top = view.getTop() - params.topMargin;
            int bottom = view.getBottom() + params.bottomMargin;
            int left = view.getRight() + params.rightMargin;
            this.divider.setBounds(left, top, this.dividerSize + left, bottom);
            this.divider.draw(c);
        }
    }

    /**
     * Returns the span count of a grid or staggered-grid layout manager, and -1 for any other
     * layout manager or for none.
     */
    public final int getSpanCount(RecyclerView parent) {
        int spanCount;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        } else {
            spanCount = -1;
        }
        return spanCount;
    }

    @Override
    public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {
        state.getItemCount();
        ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        getSpanCount(parent);
        parent.getAdapter().getItemCount();
        // every item gets the same right and bottom offset
        out.set(0, 0, this.dividerSize, this.dividerSize);
    }
}

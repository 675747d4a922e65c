/*
 * Feeds each touch that the RecyclerView offers into one GestureDetector. The detector's tap and
 * long-press callbacks find the row under the touch point and pass its view holder to the abstract
 * onItemClick or onItemLongClick. A subclass supplies only those two methods. The listener should
 * be added to the same RecyclerView given to the constructor, because rows are looked up in that
 * view by the touch coordinates.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on a RecyclerView's rows into onItemClick and onItemLongClick with
 * the row's view holder. Touches outside any row are ignored, and no touch is consumed, so the
 * list still scrolls.
 */
public abstract class RecyclerClickListener implements RecyclerView.OnItemTouchListener {
    public RecyclerView recyclerView;
    public GestureDetector gestureDetector;

    public RecyclerClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = RecyclerClickListener.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    onItemClick(RecyclerClickListener.this.recyclerView.getChildViewHolder(child));
                }
                // Returning true only tells the detector that the tap was handled; the list still
                // receives the touch.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = RecyclerClickListener.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    onItemLongClick(RecyclerClickListener.this.recyclerView.getChildViewHolder(child));
                }
            }
        });
    }

    public abstract void onItemClick(RecyclerView.ViewHolder viewHolder);

    public abstract void onItemLongClick(RecyclerView.ViewHolder viewHolder);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false leaves the event with the list, so scrolling and the rows' own views
        // still get it.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // RecyclerView sends events here only after onInterceptTouchEvent returns true, which this
        // class never does.
        gestureDetector.onTouchEvent(e);
    }

    /**
     * Nothing is intercepted, so a child's request to stop interception needs no handling.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

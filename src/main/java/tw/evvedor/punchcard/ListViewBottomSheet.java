/*
 * A ListView that takes every touch away from its rows. Whenever it is not scrolled to its very
 * top, it asks its parent not to intercept the gesture.
 */
package tw.evvedor.punchcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListViewBottomSheet extends ListView {

    public ListViewBottomSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isAtEdge(this)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true intercepts every event headed for the rows, so those events reach
        // onTouchEvent above instead of the child views.
        return true;
    }

    public boolean isAtEdge(AbsListView listView) {
        if ((listView != null) && (listView.getChildCount() > 0)) {
            boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
            boolean topOfFirstItemVisible = firstItemVisible && listView.getChildAt(0).getTop() == 0;
            // true unless the list is scrolled to its very top
            boolean topEdge = !topOfFirstItemVisible;
            boolean lastItemVisible =
                    topEdge
                            && (listView.getLastVisiblePosition() == listView.getChildCount());
            // lastItemVisible can be true only when topEdge is, so the result equals topEdge: true
            // for any list scrolled below its top.
            return lastItemVisible || topEdge;
        }
        // A null or empty list reports false, leaving the parent free to intercept.
        return false;
    }
}

/*
 * Relative layout that always reports a height equal to its measured width, so it is square for
 * any width its parent grants.
 */
package tw.evvedor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {
    public SquareLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured against the original height spec; only this view's own reported
        // height changes.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}

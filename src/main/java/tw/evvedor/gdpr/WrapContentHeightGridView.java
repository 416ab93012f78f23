/*
 * A grid with header and footer support that, when its height is WRAP_CONTENT, measures every row
 * instead of the usual single row. This lets it show its full height inside a scrolling parent.
 */
package tw.evvedor.gdpr;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class WrapContentHeightGridView extends GridViewWithHeaderAndFooter {
    public WrapContentHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**
         * 当期望高度为 WRAP_CONTENT 时，创建值为 AT_MOST 尺寸测量规范 MeasureSpec.makeMeasureSpec()
         * 第一个参数，小于 1<<30 的数即可； 第二个参数，测量模式：MeasureSpec.AT_MOST
         */
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // Integer.MAX_VALUE >> 2 is 536870911, which fits in the 30-bit size field of a
            // MeasureSpec, so AT_MOST acts as "no real limit".
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

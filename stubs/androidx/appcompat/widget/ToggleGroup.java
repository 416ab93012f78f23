// Stand-in for the toggle group the layouts name (no served library holds androidx.appcompat.widget.ToggleGroup): a row of ToggleButtons of which one is checked.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ToggleGroup extends LinearLayout {
    public ToggleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Unchecks every other button of the group. */
    void onChecked(ToggleButton checked) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != checked && child instanceof ToggleButton) {
                ((ToggleButton) child).setChecked(false);
            }
        }
    }
}

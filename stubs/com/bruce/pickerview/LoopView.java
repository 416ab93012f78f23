// Stand-in for the bruce pickerview wheel (the registry does not serve that library): a platform NumberPicker that shows the given items.
package com.bruce.pickerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

public class LoopView extends NumberPicker {
    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setDataList(List<String> items) {
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(items.size() - 1, 0));
        setDisplayedValues(items.isEmpty() ? null : items.toArray(new String[0]));
    }

    public void setInitPosition(int position) {
        setValue(position);
    }

    public void setLoopListener(LoopScrollListener listener) {
        setOnValueChangedListener((picker, oldPosition, position) -> listener.onItemSelect(position));
    }
}

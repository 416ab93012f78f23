// Stand-in for the toggle button the layouts name (no served library holds androidx.appcompat.widget.ToggleButton): a platform toggle that, inside a ToggleGroup, stays the one checked.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ToggleButton extends android.widget.ToggleButton {
    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (checked && getParent() instanceof ToggleGroup) {
            ((ToggleGroup) getParent()).onChecked(this);
        }
    }

    /** In a group a tap checks the button; it is unchecked only by checking another. */
    @Override
    public void toggle() {
        if (getParent() instanceof ToggleGroup) {
            setChecked(true);
        } else {
            super.toggle();
        }
    }
}

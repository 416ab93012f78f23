/*
 * Butter Knife binding for the schedule-list fragment. The constructor finds the required recycler
 * and add button in the inflated view and sends button clicks to onViewClicked through a
 * debouncing listener. unbind clears those fields and the listener, and the button view is kept so
 * it can be detached there.
 */
package tw.evvedor.deviceinfo;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tw.evvedor.R;

public class FragmentManageTuyaDetectionSchedule_ViewBinding implements Unbinder {
    public FragmentManageTuyaDetectionSchedule target;

    public View addButtonView;

    @UiThread
    public FragmentManageTuyaDetectionSchedule_ViewBinding(final FragmentManageTuyaDetectionSchedule target,
                                                           View source) {
        this.target = target;

        target.rvTuyaDetectionSchedule = Utils.findRequiredViewAsType(source, R.id.rvTuyaDetectionSchedule, "field 'rvTuyaDetectionSchedule'", RecyclerView.class);

        // This local shadows the field and is copied into it below, so unbind can remove the
        // listener.
        View addButtonView = Utils.findRequiredView(source, R.id.btnAddSchedule, "field 'btnAddSchedule' and method 'onViewClicked'");
        target.btnAddSchedule = Utils.castView(addButtonView, R.id.btnAddSchedule, "field 'btnAddSchedule'", Button.class);
        this.addButtonView = addButtonView;

        addButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        FragmentManageTuyaDetectionSchedule target = this.target;
        // A second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.rvTuyaDetectionSchedule = null;
        target.btnAddSchedule = null;

        addButtonView.setOnClickListener(null);
        addButtonView = null;
    }
}

/*
 * Connects a FragmentChowHubDoorControl to its inflated layout. The constructor looks up every
 * required view by id and stores it in the matching field of the target. It also routes the
 * cancel, save and clear buttons to the target's single onViewClicked handler through debouncing
 * click listeners. unbind must be called exactly once afterwards: it nulls those target fields,
 * detaches the three listeners and drops the held button views, so the fragment stops referencing
 * that view hierarchy.
 */
package tw.evvedor;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentChowHubDoorControl_ViewBinding implements Unbinder {
    /**
     * The fragment being bound. unbind sets it to null, and that null is how a second unbind call
     * is detected.
     */
    public FragmentChowHubDoorControl target;

    /**
     * These button views are held only so that unbind can remove their click listeners later.
     */
    public View cancelView;
    public View positiveView;
    public View clearView;

    @UiThread
    public FragmentChowHubDoorControl_ViewBinding(final FragmentChowHubDoorControl target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws, naming the quoted field, if the id is missing from source
        // or the view has another type. The layout must therefore contain every id looked up here,
        // with the expected widget class.
        target.mEtDoorName = Utils.findRequiredViewAsType(source, R.id.et_door_name, "field 'mEtDoorName'", EditText.class);
        target.rbDoor11 = Utils.findRequiredViewAsType(source, R.id.rb_door_1_1, "field 'rbDoor11'", RadioButton.class);
        target.rbDoor12 = Utils.findRequiredViewAsType(source, R.id.rb_door_1_2, "field 'rbDoor12'", RadioButton.class);
        target.rbDoor13 = Utils.findRequiredViewAsType(source, R.id.rb_door_1_3, "field 'rbDoor13'", RadioButton.class);
        target.tvDoorName1 = Utils.findRequiredViewAsType(source, R.id.tv_door_name_1, "field 'tvDoorName1'", TextView.class);
        target.tvDoorName2 = Utils.findRequiredViewAsType(source, R.id.tv_door_name_2, "field 'tvDoorName2'", TextView.class);
        target.rbDoor21 = Utils.findRequiredViewAsType(source, R.id.rb_door_2_1, "field 'rbDoor21'", RadioButton.class);
        target.rbDoor22 = Utils.findRequiredViewAsType(source, R.id.rb_door_2_2, "field 'rbDoor22'", RadioButton.class);
        target.rbDoor23 = Utils.findRequiredViewAsType(source, R.id.rb_door_2_3, "field 'rbDoor23'", RadioButton.class);
        target.rbDoor31 = Utils.findRequiredViewAsType(source, R.id.rb_door_3_1, "field 'rbDoor31'", RadioButton.class);
        target.rbDoor32 = Utils.findRequiredViewAsType(source, R.id.rb_door_3_2, "field 'rbDoor32'", RadioButton.class);
        target.rbDoor33 = Utils.findRequiredViewAsType(source, R.id.rb_door_3_3, "field 'rbDoor33'", RadioButton.class);
        target.rbDoor41 = Utils.findRequiredViewAsType(source, R.id.rb_door_4_1, "field 'rbDoor41'", RadioButton.class);
        target.rbDoor42 = Utils.findRequiredViewAsType(source, R.id.rb_door_4_2, "field 'rbDoor42'", RadioButton.class);
        target.rbDoor43 = Utils.findRequiredViewAsType(source, R.id.rb_door_4_3, "field 'rbDoor43'", RadioButton.class);
        target.mEtDoorName2 = Utils.findRequiredViewAsType(source, R.id.et_door_name_2, "field 'mEtDoorName2'", EditText.class);
        target.mEtDoorName3 = Utils.findRequiredViewAsType(source, R.id.et_door_name_3, "field 'mEtDoorName3'", EditText.class);
        target.mEtDoorName4 = Utils.findRequiredViewAsType(source, R.id.et_door_name_4, "field 'mEtDoorName4'", EditText.class);
        target.etDeviceName = Utils.findRequiredViewAsType(source, R.id.et_device_name, "field 'etDeviceName'", EditText.class);
        // All three buttons share one handler, so onViewClicked has to tell them apart by the id
        // of the view it receives.
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onViewClicked'");
        cancelView = view;
        // The debouncing listener suppresses rapid repeat clicks, so a fast double tap does not
        // reach onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_save, "method 'onViewClicked'");
        positiveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_clear, "method 'onViewClicked'");
        clearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        FragmentChowHubDoorControl target = this.target;
        // A second unbind throws instead of running on, because the button fields below would
        // already be null and the calls on them would fail.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEtDoorName = null;
        target.rbDoor11 = null;
        target.rbDoor12 = null;
        target.rbDoor13 = null;
        target.tvDoorName1 = null;
        target.tvDoorName2 = null;
        target.rbDoor21 = null;
        target.rbDoor22 = null;
        target.rbDoor23 = null;
        target.rbDoor31 = null;
        target.rbDoor32 = null;
        target.rbDoor33 = null;
        target.rbDoor41 = null;
        target.rbDoor42 = null;
        target.rbDoor43 = null;
        target.mEtDoorName2 = null;
        target.mEtDoorName3 = null;
        target.mEtDoorName4 = null;
        target.etDeviceName = null;

        // Each listener is removed before its view reference is dropped. The anonymous listeners
        // capture target, so the views would otherwise keep the fragment reachable.
        cancelView.setOnClickListener(null);
        cancelView = null;
        positiveView.setOnClickListener(null);
        positiveView = null;
        clearView.setOnClickListener(null);
        clearView = null;
    }
}

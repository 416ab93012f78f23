/*
 * Binds the fragment's seven annotated view fields to views in its inflated layout and sends
 * start-button clicks to onStartRemoteLearnClick through a debouncing listener. unbind reverses
 * this by nulling each field and the listener. A second call to unbind throws, because target is
 * cleared on the first.
 */
package tw.evvedor.remoteControlManagement;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tw.evvedor.R;

public class FragmentAddNewController_ViewBinding implements Unbinder {
    /**
     * Null after unbind; unbind uses this to detect that the bindings are already cleared.
     */
    public FragmentAddNewController target;

    /**
     * Kept so unbind can remove the click listener.
     */
    public View startRemoteLearnView;

    @UiThread
    public FragmentAddNewController_ViewBinding(final FragmentAddNewController target, View source) {
        this.target = target;

        View view;
        // The field name string is used in the error raised when the view is missing or has the
        // wrong type.
        target.clSelectDeviceToPair = Utils.findRequiredViewAsType(source, R.id.clSelectDeviceToPair, "field 'clSelectDeviceToPair'", ConstraintLayout.class);
        target.tvSelectDeviceHint = Utils.findRequiredViewAsType(source, R.id.tvSelectDeviceHint, "field 'tvSelectDeviceHint'", TextView.class);
        target.rbDoorName = Utils.findRequiredViewAsType(source, R.id.rbGeneratedCard, "field 'rbDoorName'", RadioButton.class);
        target.imgRemoteLearn = Utils.findRequiredViewAsType(source, R.id.imgRemoteLearn, "field 'imgRemoteLearn'", ImageView.class);
        target.tvAddControllerHint = Utils.findRequiredViewAsType(source, R.id.tvAddControllerHint, "field 'tvAddControllerHint'", TextView.class);
        target.tvStartToLearn = Utils.findRequiredViewAsType(source, R.id.tvStartToLearn, "field 'tvStartToLearn'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btnStartRemoteLearn, "field 'btnStartRemoteLearn' and method 'onStartRemoteLearnClick'");
        target.btnStartRemoteLearn = Utils.castView(view, R.id.btnStartRemoteLearn, "field 'btnStartRemoteLearn'", Button.class);
        startRemoteLearnView = view;
        // The debouncing listener filters rapid repeat clicks before calling the fragment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStartRemoteLearnClick();
            }
        });
    }

    @Override
    public void unbind() {
        FragmentAddNewController target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's refreshUi checks btnStartRemoteLearn for null, so after this point a
        // delayed callback returns early.
        target.clSelectDeviceToPair = null;
        target.tvSelectDeviceHint = null;
        target.rbDoorName = null;
        target.imgRemoteLearn = null;
        target.tvAddControllerHint = null;
        target.tvStartToLearn = null;
        target.btnStartRemoteLearn = null;

        startRemoteLearnView.setOnClickListener(null);
        startRemoteLearnView = null;
    }
}

/*
 * Butter Knife binding that fills the device-setting fragment's required recycler view from the
 * inflated layout, and clears it again on unbind.
 */
package tw.evvedor.deviceinfo;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tw.evvedor.R;

public class FragmentTuyaDeviceSetting_ViewBinding implements Unbinder {
    public FragmentTuyaDeviceSetting target;

    @UiThread
    public FragmentTuyaDeviceSetting_ViewBinding(FragmentTuyaDeviceSetting target, View source) {
        this.target = target;

        target.rvTuyaDeviceSetting = Utils.findRequiredViewAsType(source, R.id.rvTuyaDeviceSetting, "field 'rvTuyaDeviceSetting'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        FragmentTuyaDeviceSetting target = this.target;
        // A second unbind throws, because the target reference is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvTuyaDeviceSetting = null;
    }
}

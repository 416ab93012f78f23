/*
 * Fills the tab layout and pager fields of FragmentAddDeviceHome from its inflated view when
 * ButterKnife.bind() runs in onCreateView. Binding fails if either view is missing or has another
 * type. unbind() nulls both fields and throws IllegalStateException on a second call.
 */
package tw.evvedor;

import android.view.View;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;

import tw.evvedor.gdpr.ScrollableControlViewPager;

import butterknife.internal.Utils;

public class FragmentAddDeviceHome_ViewBinding implements Unbinder {
    public FragmentAddDeviceHome target;

    public FragmentAddDeviceHome_ViewBinding(FragmentAddDeviceHome target, View source) {
        this.target = target;

        target.mTabLayoutAddDevice = Utils.findRequiredViewAsType(source, R.id.tab_layout_add_device, "field 'mTabLayoutAddDevice'", TabLayout.class);
        target.mVpAddDevice = Utils.findRequiredViewAsType(source, R.id.vp_add_device, "field 'mVpAddDevice'", ScrollableControlViewPager.class);
    }

    @Override
    public void unbind() {
        FragmentAddDeviceHome target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabLayoutAddDevice = null;
        target.mVpAddDevice = null;
    }
}

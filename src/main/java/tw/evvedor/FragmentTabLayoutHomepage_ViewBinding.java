/*
 * Binds FragmentTabLayoutHomepage's tab bar and pager from a view into its fields, and clears them
 * on unbind. A binding can be unbound once; the first call nulls target.
 */
package tw.evvedor;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import tw.evvedor.gdpr.ScrollableControlViewPager;

public class FragmentTabLayoutHomepage_ViewBinding implements Unbinder {
    public FragmentTabLayoutHomepage target;

    @UiThread
    public FragmentTabLayoutHomepage_ViewBinding(FragmentTabLayoutHomepage target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or has another view type; the field
        // name string is used in that error message.
        target.mTabLayoutAddDevice = Utils.findRequiredViewAsType(source, R.id.tabLayoutAddDevice, "field 'mTabLayoutAddDevice'", TabLayout.class);
        target.mVpAddDevice = Utils.findRequiredViewAsType(source, R.id.vpAddDevice, "field 'mVpAddDevice'", ScrollableControlViewPager.class);
    }

    @Override
    public void unbind() {
        FragmentTabLayoutHomepage target = this.target;
        // A second unbind throws here, because the first unbind nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabLayoutAddDevice = null;
        target.mVpAddDevice = null;
    }
}

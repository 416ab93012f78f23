/*
 * Generated view binding for FragmentDeviceHome. The constructor looks up the pager and page
 * indicator in the inflated layout by id, checks their types and stores them on the fragment.
 * unbind nulls both fields and the back reference, and it can run only once.
 */
package tw.evvedor.devicecontrol;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rd.PageIndicatorView;

import tw.evvedor.CustomPager;

public class FragmentDeviceHome_ViewBinding
    implements Unbinder
{
    public FragmentDeviceHome home;

    @UiThread
    public FragmentDeviceHome_ViewBinding(
        FragmentDeviceHome target,
        View source
    )
    {
        home              = target;
        // findRequiredViewAsType throws an exception naming the field when the view is missing or
        // has a different type, so a mismatched layout fails at bind time rather than later.
        target.viewPager  = Utils.findRequiredViewAsType(source,
                                    2131363146,
                                    "field 'viewPager'",
                                    CustomPager.class);
        target.pageIndicatorView
            = Utils.findRequiredViewAsType(source,
                      2131362610,
                      "field 'pageIndicatorView'",
                      PageIndicatorView.class);
    }

    /**
     * home is nulled on the first call, so a second unbind throws instead of silently doing
     * nothing.
     */
    @Override
    public void unbind()
    {
        FragmentDeviceHome target = home;

        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        home                  = null;
        target.viewPager      = null;
        target.pageIndicatorView = null;
    }
}

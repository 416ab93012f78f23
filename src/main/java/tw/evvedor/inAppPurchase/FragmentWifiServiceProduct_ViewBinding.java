/*
 * Binds three views of FragmentWifiServiceProduct by resource id after the parent binding has run,
 * and clears them again on unbind. findRequiredViewAsType fails if a view is missing or of the
 * wrong class. Unbinding clears this class's fields before handing over to the parent's unbind,
 * and a second unbind throws.
 */
package tw.evvedor.inAppPurchase;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

public class FragmentWifiServiceProduct_ViewBinding extends FragmentInAppPurchaseProduct_ViewBinding {
    public FragmentWifiServiceProduct product;

    @UiThread
    public FragmentWifiServiceProduct_ViewBinding(FragmentWifiServiceProduct target, View source) {
        super(target, source);
        this.product = target;
        target.rvMemberExtendsPlan = Utils.findRequiredViewAsType(source, 2131362709, "field 'rvMemberExtendsPlan'", RecyclerView.class);
        target.swipeRefreshPlans = Utils.findRequiredViewAsType(source, 2131362804, "field 'swipeRefreshPlans'", SwipeRefreshLayout.class);
        target.pbMemberExtendLoading = Utils.findRequiredViewAsType(source, 2131362628, "field 'pbMemberExtendLoading'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        FragmentWifiServiceProduct target = this.product;
        // A null target means unbind already ran on this binding, so calling it twice is rejected.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        else {
            this.product = null;
            target.rvMemberExtendsPlan = null;
            target.swipeRefreshPlans = null;
            target.pbMemberExtendLoading = null;
            // The parent unbinds only after this class's fields are cleared, undoing the order
            // used in the constructor.
            super.unbind();
        }
    }
}

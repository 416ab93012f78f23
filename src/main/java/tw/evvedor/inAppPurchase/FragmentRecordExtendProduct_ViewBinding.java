/*
 * Assigns three views of the fragment from the inflated layout after the base binding has assigned
 * its own, and clears them on unbind before the base binding clears the rest.
 */
package tw.evvedor.inAppPurchase;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import tw.evvedor.R;

public class FragmentRecordExtendProduct_ViewBinding extends FragmentInAppPurchaseProduct_ViewBinding {
    /**
     * Set to null on unbind, which marks the bindings as cleared.
     */
    private FragmentRecordExtendProduct target;

    @UiThread
    public FragmentRecordExtendProduct_ViewBinding(FragmentRecordExtendProduct target, View source) {
        super(target, source);

        this.target = target;

        // ButterKnife's findRequiredViewAsType throws if the id is missing from the layout or the
        // view has a different type, so the layout and the fields must match.
        target.rvRecordExtendPlan = Utils.findRequiredViewAsType(source, R.id.rvRecordExtendPlan, "field 'rvRecordExtendPlan'", RecyclerView.class);
        target.swipeRefreshPlans = Utils.findRequiredViewAsType(source, R.id.swipeRefreshPlans, "field 'swipeRefreshPlans'", SwipeRefreshLayout.class);
        target.pbMemberExtendLoading = Utils.findRequiredViewAsType(source, R.id.pbMemberExtendLoading, "field 'pbMemberExtendLoading'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        FragmentRecordExtendProduct target = this.target;
        // A second unbind throws instead of clearing the fields twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.rvRecordExtendPlan = null;
            target.swipeRefreshPlans = null;
            target.pbMemberExtendLoading = null;

            super.unbind();
        }
    }
}

package tw.evvedor.inAppPurchase;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.tuya.smart.utils.R;

/**
 * Binds the three subclass views by id after the base class binds its own.
 */
public class FragmentRecordExtendProduct_ViewBinding extends FragmentInAppPurchaseProduct_ViewBinding {
    private FragmentRecordExtendProduct target6;

    @UiThread
    public FragmentRecordExtendProduct_ViewBinding(FragmentRecordExtendProduct target6, View source6) {
        super(target6, source6);

        this.target6 = target6;

        target6.rvRecordExtendPlan = (RecyclerView)Utils.findRequiredViewAsType(source6, R.id.rvRecordExtendPlan, "field 'rvRecordExtendPlan'", RecyclerView.class);
        target6.swipeRefreshPlans = Utils.findRequiredViewAsType(source6, R.id.swipeRefreshPlans, "field 'swipeRefreshPlans'", SwipeRefreshLayout.class);
        target6.pbMemberExtendLoading = Utils.findRequiredViewAsType(source6, R.id.pbMemberExtendLoading, "field 'pbMemberExtendLoading'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        FragmentRecordExtendProduct target6 = this.target6;
        if (target6 == null) {
            // Calling unbind a second time fails here.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The target is cleared before the fields, so any later unbind throws instead of
            // touching a released fragment.
            this.target6 = null;

            target6.rvRecordExtendPlan = null;
            target6.swipeRefreshPlans = null;
            target6.pbMemberExtendLoading = null;

            super.unbind();
        }
    }
}

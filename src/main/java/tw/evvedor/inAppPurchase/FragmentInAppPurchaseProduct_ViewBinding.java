/*
 * Connects the two annotated views of FragmentInAppPurchaseProduct to their fields and clears them
 * again on unbind.
 */
package tw.evvedor.inAppPurchase;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tw.evvedor.R;

public class FragmentInAppPurchaseProduct_ViewBinding implements Unbinder {
  public FragmentInAppPurchaseProduct target;

  @UiThread
  public FragmentInAppPurchaseProduct_ViewBinding(FragmentInAppPurchaseProduct target, View source) {
    this.target = target;

    // Both views must exist in source; a missing one makes findRequiredViewAsType throw.
    target.swipeRefreshPlans = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_plans, "field 'swipeRefreshPlans'", SwipeRefreshLayout.class);
    target.pbMemberExtendLoading = Utils.findRequiredViewAsType(source, R.id.pb_member_extend_loading, "field 'pbMemberExtendLoading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FragmentInAppPurchaseProduct target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshPlans = null;
    target.pbMemberExtendLoading = null;
  }
}

/*
 * Binds the five views of the purchase record screen into the given fragment's fields on
 * construction, and clears them again on unbind. The constructor runs on the UI thread against the
 * inflated layout. Unbind can succeed only once, because it nulls its own reference to the
 * fragment first.
 */
package tw.evvedor.inAppPurchase;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tw.evvedor.R;

public class FragmentInAppPurchaseRecord_ViewBinding implements Unbinder {
  public FragmentInAppPurchaseRecord target;

  @UiThread
  public FragmentInAppPurchaseRecord_ViewBinding(FragmentInAppPurchaseRecord target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent from the layout or the view has
    // another type, so layout and field must change together.
    target.rvInappPurchaseRecord = Utils.findRequiredViewAsType(source, R.id.rv_inapp_purchase_record, "field 'rvInappPurchaseRecord'", RecyclerView.class);
    target.clNoRecord = Utils.findRequiredViewAsType(source, R.id.cl_no_record, "field 'clNoRecord'", ConstraintLayout.class);
    target.clHasRecord = Utils.findRequiredViewAsType(source, R.id.cl_has_record, "field 'clHasRecord'", ConstraintLayout.class);
    target.swipeRefreshPlanInUse = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_plan_in_use, "field 'swipeRefreshPlanInUse'", SwipeRefreshLayout.class);
    target.pbPurchaseRecord = Utils.findRequiredViewAsType(source, R.id.pb_purchase_record, "field 'pbPurchaseRecord'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FragmentInAppPurchaseRecord target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvInappPurchaseRecord = null;
    target.clNoRecord = null;
    target.clHasRecord = null;
    target.swipeRefreshPlanInUse = null;
    target.pbPurchaseRecord = null;
  }
}

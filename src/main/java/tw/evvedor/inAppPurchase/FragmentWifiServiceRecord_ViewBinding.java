/*
 * Assigns the fragment's five view fields by looking up each id in the inflated root and casting
 * it to the field's type. unbind clears those fields again, so the fragment's null checks can tell
 * when the views are gone.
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

public class FragmentWifiServiceRecord_ViewBinding implements Unbinder {
  public FragmentWifiServiceRecord target;

  @UiThread
  public FragmentWifiServiceRecord_ViewBinding(FragmentWifiServiceRecord target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, naming the field
    // in the message.
    target.rvInappPurchaseRecord = Utils.findRequiredViewAsType(source, 2131362710, "field 'rvInappPurchaseRecord'", RecyclerView.class);
    target.clNoRecord = Utils.findRequiredViewAsType(source, 2131362060, "field 'clNoRecord'", ConstraintLayout.class);
    target.clHasRecord = Utils.findRequiredViewAsType(source, 2131362055, "field 'clHasRecord'", ConstraintLayout.class);
    target.swipeRefreshPlanInUse = Utils.findRequiredViewAsType(source, 2131362803, "field 'swipeRefreshPlanInUse'", SwipeRefreshLayout.class);
    target.pbPurchaseRecord = Utils.findRequiredViewAsType(source, 2131362633, "field 'pbPurchaseRecord'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FragmentWifiServiceRecord target = this.target;
    // A second unbind on the same binding throws, since the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped first, so this binding no longer holds the fragment.
    this.target = null;

    target.rvInappPurchaseRecord = null;
    target.clNoRecord = null;
    target.clHasRecord = null;
    target.swipeRefreshPlanInUse = null;
    target.pbPurchaseRecord = null;
  }
}

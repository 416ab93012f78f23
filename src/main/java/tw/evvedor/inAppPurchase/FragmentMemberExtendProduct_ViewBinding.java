/*
 * Binds the extension product screen's three views into the fragment, after the base screen's
 * bindings, and clears them on unbind. In the constructor the base binding runs first. In unbind
 * the base is cleared last, after this class's own fields are nulled, and a second unbind throws.
 */
package tw.evvedor.inAppPurchase;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import tw.evvedor.R;

public class FragmentMemberExtendProduct_ViewBinding extends FragmentInAppPurchaseProduct_ViewBinding {
  public FragmentMemberExtendProduct target;

  @UiThread
  public FragmentMemberExtendProduct_ViewBinding(FragmentMemberExtendProduct target,
      View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws, naming the field, if the id is missing from the layout or the view has
    // another type.
    target.rvMemberExtendsPlan = Utils.findRequiredViewAsType(source, R.id.rv_member_extends_plan, "field 'rvMemberExtendsPlan'", RecyclerView.class);
    target.swipeRefreshPlans = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_plans, "field 'swipeRefreshPlans'", SwipeRefreshLayout.class);
    target.pbMemberExtendLoading = Utils.findRequiredViewAsType(source, R.id.pb_member_extend_loading, "field 'pbMemberExtendLoading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FragmentMemberExtendProduct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvMemberExtendsPlan = null;
    target.swipeRefreshPlans = null;
    target.pbMemberExtendLoading = null;

    super.unbind();
  }
}

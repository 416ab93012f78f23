/*
 * Fills FragmentPermissionManageMain's view fields from an inflated layout by resource id and
 * clears them on unbind, following ButterKnife's Unbinder pattern.
 */
package tw.evvedor.permissionManage;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import tw.evvedor.R;

public class FragmentPermissionManageMain_ViewBinding implements Unbinder {
  public FragmentPermissionManageMain target;

  @UiThread
  public FragmentPermissionManageMain_ViewBinding(FragmentPermissionManageMain target,
      View source) {
    this.target = target;

    // Each required lookup throws, naming the quoted field, if the id is absent or the view has
    // the wrong class, so a layout mismatch shows up at bind time.
    target.tvCurrentUser = Utils.findRequiredViewAsType(source, R.id.tvCurrentUser, "field 'tvCurrentUser'", TextView.class);
    target.tvTotalUser = Utils.findRequiredViewAsType(source, R.id.tvTotalUser, "field 'tvTotalUser'", TextView.class);
    // The search box and clear icon use the same ids as the cancel-share and PIN-sync bindings,
    // but here they land in the fields etSearch and imgDeleteSearch.
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.etPermissionManageSearch, "field 'etSearch'", EditText.class);
    target.imgDeleteSearch = Utils.findRequiredViewAsType(source, R.id.imgClearSearch, "field 'imgDeleteSearch'", ImageView.class);
    target.rvUserList = Utils.findRequiredViewAsType(source, R.id.rvUserList, "field 'rvUserList'", RecyclerView.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FragmentPermissionManageMain target = this.target;
    // Clearing target before the fields makes a repeated unbind throw rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCurrentUser = null;
    target.tvTotalUser = null;
    target.etSearch = null;
    target.imgDeleteSearch = null;
    target.rvUserList = null;
    target.swipeRefresh = null;
    target.pbLoading = null;
  }
}

/*
 * Fills FragmentCancelDeviceShare's view fields from an inflated layout and clears them again,
 * following ButterKnife's Unbinder pattern. The constructor runs on the UI thread once the layout
 * exists. After unbind the fragment must not touch these views, because every field set here is
 * nulled.
 */
package tw.evvedor.permissionManage;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import tw.evvedor.R;

public class FragmentCancelDeviceShare_ViewBinding implements Unbinder {
  public FragmentCancelDeviceShare target;

  @UiThread
  public FragmentCancelDeviceShare_ViewBinding(FragmentCancelDeviceShare target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws, naming the quoted field, when an id is missing or the
    // view has another class. The fragment therefore never gets a silently null field from this
    // constructor.
    target.etPermissionManageSearch = Utils.findRequiredViewAsType(source, R.id.etPermissionManageSearch, "field 'etPermissionManageSearch'", EditText.class);
    target.imgClearSearch = Utils.findRequiredViewAsType(source, R.id.imgClearSearch, "field 'imgClearSearch'", ImageView.class);
    target.cbSelectAll = Utils.findRequiredViewAsType(source, R.id.cbSelectAll, "field 'cbSelectAll'", CheckBox.class);
    target.rvCancelShareUser = Utils.findRequiredViewAsType(source, R.id.rvCancelShareUser, "field 'rvCancelShareUser'", RecyclerView.class);
    target.btnRemove = Utils.findRequiredViewAsType(source, R.id.btn_permission_manage_remove_sharing_list, "field 'btnRemove'", Button.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_permission_manage_cancel, "field 'btnCancel'", Button.class);
    target.tvNoSharedUserHint = Utils.findRequiredViewAsType(source, R.id.tvNoSharedUserHint, "field 'tvNoSharedUserHint'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentCancelDeviceShare target = this.target;
    // target is cleared right after this check, so unbind works once and any second call throws
    // instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPermissionManageSearch = null;
    target.imgClearSearch = null;
    target.cbSelectAll = null;
    target.rvCancelShareUser = null;
    target.btnRemove = null;
    target.btnCancel = null;
    target.tvNoSharedUserHint = null;
  }
}

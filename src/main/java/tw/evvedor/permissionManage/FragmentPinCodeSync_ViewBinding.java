/*
 * Fills FragmentPinCodeSync's @BindView fields from the layout passed to ButterKnife.bind and
 * clears them on unbind. FragmentPinCodeSync creates this binding in onCreateView and unbinds it
 * in onDestroyView.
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

public class FragmentPinCodeSync_ViewBinding implements Unbinder {
  public FragmentPinCodeSync target;

  @UiThread
  public FragmentPinCodeSync_ViewBinding(FragmentPinCodeSync target, View source) {
    this.target = target;

    // A missing id or wrong view class throws here with the quoted field name, before any listener
    // is wired.
    target.etPermissionManageSearch = Utils.findRequiredViewAsType(source, R.id.etPermissionManageSearch, "field 'etPermissionManageSearch'", EditText.class);
    target.imgDeleteSearch = Utils.findRequiredViewAsType(source, R.id.imgClearSearch, "field 'imgDeleteSearch'", ImageView.class);
    target.cbSelectAll = Utils.findRequiredViewAsType(source, R.id.cbSelectAll, "field 'cbSelectAll'", CheckBox.class);
    target.rvCancelShareUser = Utils.findRequiredViewAsType(source, R.id.rvCancelShareUser, "field 'rvCancelShareUser'", RecyclerView.class);
    // btnUpdatePin uses the remove-sharing button id because FragmentPinCodeSync reuses the
    // cancel-share layout and relabels that button.
    target.btnUpdatePin = Utils.findRequiredViewAsType(source, R.id.btn_permission_manage_remove_sharing_list, "field 'btnUpdatePin'", Button.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_permission_manage_cancel, "field 'btnCancel'", Button.class);
    target.tvNoSharedUserHint = Utils.findRequiredViewAsType(source, R.id.tvNoSharedUserHint, "field 'tvNoSharedUserHint'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentPinCodeSync target = this.target;
    // The first call clears target, so any second unbind on this binding throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPermissionManageSearch = null;
    target.imgDeleteSearch = null;
    target.cbSelectAll = null;
    target.rvCancelShareUser = null;
    target.btnUpdatePin = null;
    target.btnCancel = null;
    target.tvNoSharedUserHint = null;
  }
}

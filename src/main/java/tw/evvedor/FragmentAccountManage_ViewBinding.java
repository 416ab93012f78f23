/*
 * Binds seven views of FragmentAccountManage by id and type, and wires a debounced click on
 * account_exit to the fragment's no-argument onViewClicked. Construction fails if any of these
 * views is missing or of the wrong type. unbind clears the stored target first, so a second call
 * throws IllegalStateException. It then nulls each bound field and detaches the exit listener.
 * Code that runs in the fragment afterwards, such as the posted guide, sees null fields.
 */
package tw.evvedor;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

public class FragmentAccountManage_ViewBinding implements Unbinder {
  public FragmentAccountManage target;

  public View accountExitView;

  @UiThread
  public FragmentAccountManage_ViewBinding(final FragmentAccountManage target, View source) {
    this.target = target;

    View view;
    target.civPersonalPhoto = Utils.findRequiredViewAsType(source, R.id.civ_personal_photo, "field 'civPersonalPhoto'", CircleImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tvUserEmail = Utils.findRequiredViewAsType(source, R.id.tv_user_email, "field 'tvUserEmail'", TextView.class);
    target.accountItemList = Utils.findRequiredViewAsType(source, R.id.account_item_list, "field 'accountItemList'", GridView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.clUserInfoArea = Utils.findRequiredViewAsType(source, R.id.cl_user_info_area, "field 'clUserInfoArea'", ConstraintLayout.class);
    // The field imgIconClockIn is bound to the bt_punchInBtn id.
    target.imgIconClockIn = Utils.findRequiredViewAsType(source, R.id.bt_punchInBtn, "field 'imgIconClockIn'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.account_exit, "method 'onViewClicked'");
    accountExitView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so one tap posts one
    // logout event.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FragmentAccountManage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.civPersonalPhoto = null;
    target.tvUserName = null;
    target.tvUserEmail = null;
    target.accountItemList = null;
    target.tvVersion = null;
    target.clUserInfoArea = null;
    target.imgIconClockIn = null;

    // Removing the listener drops the reference to the fragment captured by the anonymous class.
    accountExitView.setOnClickListener(null);
    accountExitView = null;
  }
}

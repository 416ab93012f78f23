/*
 * Links FragmentNotifyManager's notification list and alert banner to the inflated view and clears
 * both on unbind. findRequiredViewAsType fails when an id is missing or has the wrong type, and
 * the quoted field name is used in that failure. unbind clears target first, so a second call
 * throws IllegalStateException.
 */
package tw.evvedor;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragmentNotifyManager_ViewBinding implements Unbinder {
  private FragmentNotifyManager target;

  @UiThread
  public FragmentNotifyManager_ViewBinding(FragmentNotifyManager target, View source) {
    this.target = target;

    target.mIvNotificationList = Utils.findRequiredViewAsType(source, R.id.iv_notification_list, "field 'mIvNotificationList'", ListView.class);
    target.mAlertInfo = Utils.findRequiredViewAsType(source, R.id.ll_alert_info, "field 'mAlertInfo'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentNotifyManager target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvNotificationList = null;
    target.mAlertInfo = null;
  }
}

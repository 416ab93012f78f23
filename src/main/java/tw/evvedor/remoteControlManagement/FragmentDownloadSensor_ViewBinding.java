/*
 * Sets the two view fields of FragmentDownloadSensor from the inflated root view, and clears them
 * again on unbind.
 */
package tw.evvedor.remoteControlManagement;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tw.evvedor.R;

public class FragmentDownloadSensor_ViewBinding implements Unbinder {
  private FragmentDownloadSensor target;

  @UiThread
  public FragmentDownloadSensor_ViewBinding(FragmentDownloadSensor target, View source) {
    this.target = target;

    // Each lookup requires a view with that id and that type. The string names the field in the
    // error.
    target.rvSelectedSensor = Utils.findRequiredViewAsType(source, R.id.rv_selected_sensor, "field 'rvSelectedSensor'", RecyclerView.class);
    target.btnDownload = Utils.findRequiredViewAsType(source, R.id.btn_download, "field 'btnDownload'", Button.class);
  }

  @Override
  public void unbind() {
    FragmentDownloadSensor target = this.target;
    // Because target is cleared on the first unbind, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvSelectedSensor = null;
    target.btnDownload = null;
  }
}

/*
 * Wires the Wi-Fi setup screen's skip text and locate-devices button to the fragment's handlers,
 * while the superclass binds the shared Wi-Fi setup views. Clicks are debounced so repeated taps
 * before handling are dropped. Unbinding removes both listeners, then lets the superclass clear
 * its own bindings.
 */
package tw.evvedor.wbt01;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tw.evvedor.R;
import tw.evvedor.setupdevicewifi.BaseFragmentDevSetupWifi_ViewBinding;

public class FragmentBluetoothWBTSetupWifi_ViewBinding extends BaseFragmentDevSetupWifi_ViewBinding {
  private FragmentBluetoothWBTSetupWifi target;

  /**
   * Kept so that unbind can detach the listener from this view.
   */
  private View skipWifiView;

  private View actionButton;

  @UiThread
  public FragmentBluetoothWBTSetupWifi_ViewBinding(final FragmentBluetoothWBTSetupWifi target, View source) {
    super(target, source);
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.wbt_tv_skip, "method 'onWBTSkipWifiClicked'");
    this.skipWifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWBTSkipWifiClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_locate_devices, "method 'onViewClicked'");
    this.actionButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Repeating unbind is an error, not a no-op.
    if (this.target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    this.skipWifiView.setOnClickListener(null);
    this.skipWifiView = null;
    this.actionButton.setOnClickListener(null);
    this.actionButton = null;
    // Runs after this class's listeners are removed, mirroring the construction order.
    super.unbind();
  }
}

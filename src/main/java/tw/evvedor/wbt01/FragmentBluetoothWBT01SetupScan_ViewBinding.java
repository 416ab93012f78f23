/*
 * Binds the scan fragment's six views by id when the fragment's onCreateView calls
 * ButterKnife.bind, and clears them when onDestroyView calls unbind. Each lookup fails at bind
 * time if the id is absent or the view has another type.
 */
package tw.evvedor.wbt01;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tw.evvedor.R;
import tw.evvedor.gdpr.WrapContentHeightGridView;

public class FragmentBluetoothWBT01SetupScan_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private FragmentBluetoothWBT01SetupScan target;

  @UiThread
  public FragmentBluetoothWBT01SetupScan_ViewBinding(FragmentBluetoothWBT01SetupScan target,
      View source) {
    this.target = target;

    target.mTvRefreshTitle = Utils.findRequiredViewAsType(source, R.id.tv_refresh_title, "field 'mTvRefreshTitle'", TextView.class);
    target.mGridViewLanWBTList = Utils.findRequiredViewAsType(source, R.id.gv_bluetooth_list, "field 'mGridViewLanWBTList'", WrapContentHeightGridView.class);
    target.mSwipeRefreshLayoutSearch = Utils.findRequiredViewAsType(source, R.id.swipe_layout_search, "field 'mSwipeRefreshLayoutSearch'", SwipeRefreshLayout.class);
    target.mProgressSearching = Utils.findRequiredViewAsType(source, R.id.progress_searching, "field 'mProgressSearching'", ProgressBar.class);
    target.imgQrcodeScan = Utils.findRequiredViewAsType(source, R.id.img_qrcode_scan, "field 'imgQrcodeScan'", ImageView.class);
    target.tvNoticeQrcode = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'tvNoticeQrcode'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentBluetoothWBT01SetupScan target = this.target;
    // A second unbind throws instead of running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvRefreshTitle = null;
    target.mGridViewLanWBTList = null;
    target.mSwipeRefreshLayoutSearch = null;
    target.mProgressSearching = null;
    target.imgQrcodeScan = null;
    target.tvNoticeQrcode = null;
  }
}

/*
 * Connects the scan fragment's @BindView fields to its layout. The constructor looks up six
 * required views by id, checks their type and assigns them to the target. unbind sets those fields
 * and its own target reference to null, so each binding can be released only once.
 */
package tw.evvedor;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tw.evvedor.gdpr.WrapContentHeightGridView;

public class FragmentBluetoothDevSetupScan_ViewBinding implements Unbinder {
  public FragmentBluetoothDevSetupScan target;

  @UiThread
  public FragmentBluetoothDevSetupScan_ViewBinding(FragmentBluetoothDevSetupScan target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field description when the id is missing from
    // the layout or has another type.
    target.mTvRefreshTitle = Utils.findRequiredViewAsType(source, R.id.tv_refresh_title, "field 'mTvRefreshTitle'", TextView.class);
    target.mLanDeviceList = Utils.findRequiredViewAsType(source, R.id.lan_device_list, "field 'mLanDeviceList'", WrapContentHeightGridView.class);
    target.mSwipeRefreshLayoutSearch = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout_search, "field 'mSwipeRefreshLayoutSearch'", SwipeRefreshLayout.class);
    target.mProgressSearching = Utils.findRequiredViewAsType(source, R.id.progress_searching, "field 'mProgressSearching'", ProgressBar.class);
    target.imgQrcodeScan = Utils.findRequiredViewAsType(source, R.id.img_qrcode_scan, "field 'imgQrcodeScan'", ImageView.class);
    target.tvNoticeQrcode = Utils.findRequiredViewAsType(source, R.id.tv_notice_qrcode, "field 'tvNoticeQrcode'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentBluetoothDevSetupScan target = this.target;
    // A second unbind throws, because the target reference was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvRefreshTitle = null;
    target.mLanDeviceList = null;
    target.mSwipeRefreshLayoutSearch = null;
    target.mProgressSearching = null;
    target.imgQrcodeScan = null;
    target.tvNoticeQrcode = null;
  }
}

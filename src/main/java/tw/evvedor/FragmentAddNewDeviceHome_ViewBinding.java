/*
 * Connects FragmentAddNewDeviceHome's view fields and click handling to an inflated layout. The
 * constructor looks up each required view by id and assigns typed views into the fragment's
 * fields. It routes clicks on ten views to the fragment's single onViewClicked method through
 * debouncing listeners. It keeps its own references to those ten views so unbind can later detach
 * their listeners. The constructor runs on the UI thread against an already inflated source view,
 * and unbind may run only once after it.
 */
package tw.evvedor;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentAddNewDeviceHome_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value afterwards marks the binding as cleared.
   */
  public FragmentAddNewDeviceHome target;

  /**
   * Each view field here keeps a clicked view so unbind can remove its listener; the last three
   * exist only as click targets and set no field in the fragment.
   */
  public View viewIvGateOpener;

  public View viewIvChowHub;

  public View viewIvAccessories;

  public View viewRadioBtnWbtDevice;

  public View viewRadioBtnBasicDevice;

  public View viewImgQrcodeScan;

  public View viewTvNoticeQrcode;

  public View viewWbtGoToSetting;

  public View viewWbtScanQrCode;

  public View viewWbtNotifyDeviceSearch;

  @UiThread
  public FragmentAddNewDeviceHome_ViewBinding(final FragmentAddNewDeviceHome target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.iv_gate_opener, "field 'mIvGateOpener' and method 'onViewClicked'");
    // castView checks the view's type and reports the same field name if it does not match.
    target.mIvGateOpener = Utils.castView(view, R.id.iv_gate_opener, "field 'mIvGateOpener'", ImageView.class);
    viewIvGateOpener = view;
    // DebouncingOnClickListener suppresses further clicks until the main thread has handled the
    // previous one, across all such listeners, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All ten clickable views share this one handler, which must tell them apart by
        // clickedView's id.
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_chow_hub, "field 'ivChowHub' and method 'onViewClicked'");
    target.ivChowHub = Utils.castView(view, R.id.iv_chow_hub, "field 'ivChowHub'", ImageView.class);
    viewIvChowHub = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_accessories, "field 'mIvAccessories' and method 'onViewClicked'");
    target.mIvAccessories = Utils.castView(view, R.id.iv_accessories, "field 'mIvAccessories'", ImageView.class);
    viewIvAccessories = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Views bound without a listener are only looked up and typed; unbind nulls them but has
    // nothing to detach.
    target.mGridViewDeviceType = Utils.findRequiredViewAsType(source, R.id.gv_device_type, "field 'mGridViewDeviceType'", GridView.class);
    target.swipeRefreshLayoutWbtDeviceSearch = Utils.findRequiredViewAsType(source, R.id.srl_wbt_ble_device_search, "field 'swipeRefreshLayoutWbtDeviceSearch'", SwipeRefreshLayout.class);
    target.mRadioGroupAddNewDevice = Utils.findRequiredViewAsType(source, R.id.radio_group_add_new_device, "field 'mRadioGroupAddNewDevice'", RadioGroup.class);
    // Both radio buttons are bound as fields and as click targets, while their group above is
    // bound only as a field.
    view = Utils.findRequiredView(source, R.id.btn_add_basic, "field 'mRadioBtnBasicDevice' and method 'onViewClicked'");
    target.mRadioBtnBasicDevice = Utils.castView(view, R.id.btn_add_basic, "field 'mRadioBtnBasicDevice'", RadioButton.class);
    viewRadioBtnBasicDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_wbt, "field 'mRadioBtnWbtDevice' and method 'onViewClicked'");
    target.mRadioBtnWbtDevice = Utils.castView(view, R.id.btn_add_wbt, "field 'mRadioBtnWbtDevice'", RadioButton.class);
    viewRadioBtnWbtDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_qrcode_scan, "field 'imgQrcodeScan' and method 'onViewClicked'");
    target.imgQrcodeScan = Utils.castView(view, R.id.img_qrcode_scan, "field 'imgQrcodeScan'", ImageView.class);
    viewImgQrcodeScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_notice_qrcode, "field 'tvNoticeQrcode' and method 'onViewClicked'");
    target.tvNoticeQrcode = Utils.castView(view, R.id.tv_notice_qrcode, "field 'tvNoticeQrcode'", TextView.class);
    viewTvNoticeQrcode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.pbBluetoothDeviceSearching = Utils.findRequiredViewAsType(source, R.id.pb_bluetooth_device_search, "field 'pbBluetoothDeviceSearching'", ProgressBar.class);
    // These three ids carry only a click handler, so no fragment field is assigned and only the
    // view reference is kept for unbind.
    view = Utils.findRequiredView(source, R.id.tv_wbt_go_to_setting, "method 'onViewClicked'");
    viewWbtGoToSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_wbt_scan_qr_code, "method 'onViewClicked'");
    viewWbtScanQrCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_wbt_notify_device_search, "method 'onViewClicked'");
    viewWbtNotifyDeviceSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    FragmentAddNewDeviceHome target = this.target;
    // A second unbind fails here instead of dereferencing view fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so the guard above catches any later call.
    this.target = null;

    // Nulling the fragment's fields drops its references to the old view hierarchy.
    target.mIvGateOpener = null;
    target.ivChowHub = null;
    target.mIvAccessories = null;
    target.mGridViewDeviceType = null;
    target.swipeRefreshLayoutWbtDeviceSearch = null;
    target.mRadioGroupAddNewDevice = null;
    target.mRadioBtnBasicDevice = null;
    target.mRadioBtnWbtDevice = null;
    target.imgQrcodeScan = null;
    target.tvNoticeQrcode = null;
    target.pbBluetoothDeviceSearching = null;

    // Listeners are removed before the references are dropped, so the old views stop calling into
    // the fragment.
    viewIvGateOpener.setOnClickListener(null);
    viewIvGateOpener = null;
    viewIvChowHub.setOnClickListener(null);
    viewIvChowHub = null;
    viewIvAccessories.setOnClickListener(null);
    viewIvAccessories = null;
    viewRadioBtnBasicDevice.setOnClickListener(null);
    viewRadioBtnBasicDevice = null;
    viewRadioBtnWbtDevice.setOnClickListener(null);
    viewRadioBtnWbtDevice = null;
    viewImgQrcodeScan.setOnClickListener(null);
    viewImgQrcodeScan = null;
    viewTvNoticeQrcode.setOnClickListener(null);
    viewTvNoticeQrcode = null;
    viewWbtGoToSetting.setOnClickListener(null);
    viewWbtGoToSetting = null;
    viewWbtScanQrCode.setOnClickListener(null);
    viewWbtScanQrCode = null;
    viewWbtNotifyDeviceSearch.setOnClickListener(null);
    viewWbtNotifyDeviceSearch = null;
  }
}

/*
 * Connects the Wi-Fi setup fragment's fields and click handlers to its layout. The constructor
 * assigns nine views to the target and gives four views debouncing click listeners, each of which
 * calls one of the target's handler methods. Those four views are also kept in this object's own
 * fields, so unbind can remove their listeners after it nulls the target's fields. unbind must
 * come after the constructor and only once: a second call throws.
 */
package tw.evvedor;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentBluetoothDevSetupWifi_ViewBinding implements Unbinder {
  public FragmentBluetoothDevSetupWifi target;

  /**
   * This view has a click handler but no field on the target, so only this reference lets unbind
   * reach it.
   */
  public View viewWifiSpinnerClick;

  public View viewShowHideWifiSpinner;

  public View viewShowHidePassword;

  public View viewShowHideSecuritySpinner;

  @UiThread
  public FragmentBluetoothDevSetupWifi_ViewBinding(final FragmentBluetoothDevSetupWifi target,
      View source) {
    this.target = target;

    View view;
    target.mWifiSearching = Utils.findRequiredViewAsType(source, R.id.layout_wifi_searching, "field 'mWifiSearching'", LinearLayout.class);
    target.mSpWifiSelect = Utils.findRequiredViewAsType(source, R.id.sp_wifi_select, "field 'mSpWifiSelect'", Spinner.class);
    // The view is looked up untyped first because it serves two purposes, a typed field and a
    // click listener; castView then checks its type for the field.
    view = Utils.findRequiredView(source, R.id.img_show_hide_wifi_spinner, "field 'mImgShowHideWifiSpinner' and method 'onShowHideWifiSpinnerClicked'");
    target.mImgShowHideWifiSpinner = Utils.castView(view, R.id.img_show_hide_wifi_spinner, "field 'mImgShowHideWifiSpinner'", ImageView.class);
    viewShowHideWifiSpinner = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap calls the handler
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowHideWifiSpinnerClicked();
      }
    });
    target.mEtWifiInput = Utils.findRequiredViewAsType(source, R.id.et_wifi_input, "field 'mEtWifiInput'", EditText.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.img_show_hide_password, "field 'mImgShowHidePassword' and method 'onShowHidePasswordClicked'");
    target.mImgShowHidePassword = Utils.castView(view, R.id.img_show_hide_password, "field 'mImgShowHidePassword'", ImageView.class);
    viewShowHidePassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowHidePasswordClicked();
      }
    });
    target.mSpSecurityLevel = Utils.findRequiredViewAsType(source, R.id.sp_security_level, "field 'mSpSecurityLevel'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.img_show_hide_security_spinner, "field 'mImgShowHideSecuritySpinner' and method 'onShowHideSecurityLevelSpinnerClicked'");
    target.mImgShowHideSecuritySpinner = Utils.castView(view, R.id.img_show_hide_security_spinner, "field 'mImgShowHideSecuritySpinner'", ImageView.class);
    viewShowHideSecuritySpinner = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowHideSecurityLevelSpinnerClicked();
      }
    });
    target.mGroupSecurityLevel = Utils.findRequiredViewAsType(source, R.id.group_security_level, "field 'mGroupSecurityLevel'", Group.class);
    // The description names only a method, because this view gets a listener but no field on the
    // target.
    view = Utils.findRequiredView(source, R.id.wifi_spinner_click_view, "method 'onViewClicked'");
    viewWifiSpinnerClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FragmentBluetoothDevSetupWifi target = this.target;
    // The target is read once and the field cleared right away, so any later call to unbind fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWifiSearching = null;
    target.mSpWifiSelect = null;
    target.mImgShowHideWifiSpinner = null;
    target.mEtWifiInput = null;
    target.mEtPassword = null;
    target.mImgShowHidePassword = null;
    target.mSpSecurityLevel = null;
    target.mImgShowHideSecuritySpinner = null;
    target.mGroupSecurityLevel = null;

    // Each anonymous listener holds the final target parameter, so it is removed before the view
    // reference is dropped; otherwise the views would keep the fragment reachable.
    viewShowHideWifiSpinner.setOnClickListener(null);
    viewShowHideWifiSpinner = null;
    viewShowHidePassword.setOnClickListener(null);
    viewShowHidePassword = null;
    viewShowHideSecuritySpinner.setOnClickListener(null);
    viewShowHideSecuritySpinner = null;
    viewWifiSpinnerClick.setOnClickListener(null);
    viewWifiSpinnerClick = null;
  }
}

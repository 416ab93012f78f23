/*
 * Connects the fragment's two text fields to views in the supplied layout and wires the accept and
 * cancel buttons to the fragment's click handlers. The fragment keeps the returned Unbinder, and
 * unbind later reverses every assignment and listener.
 */
package tw.evvedor;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentDoorBellCalling_ViewBinding implements Unbinder {
  public FragmentDoorBellCalling target;

  public View acceptButtonView;

  public View cancelButtonView;

  @UiThread
  public FragmentDoorBellCalling_ViewBinding(final FragmentDoorBellCalling target, View source) {
    this.target = target;

    View view;
    // The string names the field in the error raised when the view is missing or of the wrong
    // type.
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.fragment_tuya_bell_device_name, "field 'deviceName'", TextView.class);
    target.devicePriority = Utils.findRequiredViewAsType(source, R.id.fragment_tuya_bell_device_priority, "field 'devicePriority'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fragment_tuya_bell_accept_btn, "method 'onImgBtnAcceptPhoneClicked'");
    acceptButtonView = view;
    // The debouncing listener suppresses rapid repeated clicks before calling the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImgBtnAcceptPhoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_tuya_bell_cancel_btn, "method 'onImgBtnCancelPhoneClicked'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImgBtnCancelPhoneClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FragmentDoorBellCalling target = this.target;
    // A second unbind fails, so the fragment must call it only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceName = null;
    target.devicePriority = null;

    // The listeners are removed so the buttons stop calling into the released fragment.
    acceptButtonView.setOnClickListener(null);
    acceptButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}

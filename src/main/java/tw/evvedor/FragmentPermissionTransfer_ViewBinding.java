/*
 * Links FragmentPermissionTransfer's five views to the inflated layout and attaches its two click
 * handlers, then undoes both on unbind. Each view is looked up once by id, cast to its field type,
 * and fails with the quoted field or method name when missing. unbind nulls the fragment's fields
 * and removes the listeners.
 */
package tw.evvedor;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentPermissionTransfer_ViewBinding implements Unbinder {
  private FragmentPermissionTransfer target;

  /**
   * Kept so unbind can detach the click listeners from these exact views.
   */
  private View sendButtonView;
  private View selectManagerView;

  @UiThread
  public FragmentPermissionTransfer_ViewBinding(FragmentPermissionTransfer target, View source) {
    this.target = target;

    target.tvChangeOwnerDescription = Utils.findRequiredViewAsType(source, R.id.textView__Fragment_Change_Machine_Owner, "field 'tvChangeOwnerDescription'", TextView.class);
    View view;
    // Found once, used both for the button field and as the click source. The debouncing listener
    // forwards to onSendRequestClick.
    view = Utils.findRequiredView(source, R.id.button__Fragment_Change_Machine_Owner__SendRequest, "field 'btnSendPermissionTransfer' and method 'onSendRequestClick'");
    target.btnSendPermissionTransfer = Utils.castView(view, R.id.button__Fragment_Change_Machine_Owner__SendRequest, "field 'btnSendPermissionTransfer'", Button.class);
    sendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendRequestClick();
      }
    });
    // The select-manager image gets the same treatment, with its debouncing listener forwarding to
    // onManagerSelectClick.
    view = Utils.findRequiredView(source, R.id.imageButton__Fragment_Change_Machine_Owner__SelectManager, "field 'btnSelectManager' and method 'onManagerSelectClick'");
    target.btnSelectManager = Utils.castView(view, R.id.imageButton__Fragment_Change_Machine_Owner__SelectManager, "field 'btnSelectManager'", ImageView.class);
    selectManagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onManagerSelectClick();
      }
    });
    target.cbChangeOwnerAgree = Utils.findRequiredViewAsType(source, R.id.checkbox_Fragment_Change_Machine_Owner__Agree, "field 'cbChangeOwnerAgree'", CheckBox.class);
    target.etSelectManager = Utils.findRequiredViewAsType(source, R.id.editText__Fragment_Change_Machine_Owner__SelectManager, "field 'etSelectManager'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentPermissionTransfer target = this.target;
    // target is cleared before the fields, so a second call throws here instead of nulling fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvChangeOwnerDescription = null;
    target.btnSendPermissionTransfer = null;
    target.btnSelectManager = null;
    target.cbChangeOwnerAgree = null;
    target.etSelectManager = null;

    // Removing the listeners drops their references to the fragment, since each anonymous listener
    // calls through to it.
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
    selectManagerView.setOnClickListener(null);
    selectManagerView = null;
  }
}

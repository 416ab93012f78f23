/*
 * Connects FragmentPinCode to its inflated layout through ButterKnife. The constructor looks up
 * each required view by id, stores it in the matching fragment field, and routes clicks on the
 * question icon to onViewClicked through a debouncing listener. unbind reverses this: it nulls
 * every field, detaches the click listener, and refuses a second call.
 */
package tw.evvedor;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentPinCode_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind, which makes a null value the "already unbound" marker.
   */
  public FragmentPinCode target;

  /**
   * Kept only so that unbind can remove the click listener it added.
   */
  public View questionView;

  @UiThread
  public FragmentPinCode_ViewBinding(final FragmentPinCode target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is missing from source or the view is not of
    // the expected class.
    target.mTvPinCodeTitle = Utils.findRequiredViewAsType(source, R.id.tv_pincode_title, "field 'mTvPinCodeTitle'", TextView.class);
    target.mEtOldPin = Utils.findRequiredViewAsType(source, R.id.et_old_pin, "field 'mEtOldPin'", EditText.class);
    target.mEtNewPin = Utils.findRequiredViewAsType(source, R.id.et_new_pin, "field 'mEtNewPin'", EditText.class);
    target.mEtConfirmPin = Utils.findRequiredViewAsType(source, R.id.et_confirm_pin, "field 'mEtConfirmPin'", EditText.class);
    target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mTvStatus'", TextView.class);
    target.mImgShowHidePinCode = Utils.findRequiredViewAsType(source, R.id.img_show_hide_pin_code, "field 'mImgShowHidePinCode'", ImageView.class);
    View view;
    // The view is fetched once as a plain View so that the same reference can be cast into the
    // field and also receive the click listener.
    view = Utils.findRequiredView(source, R.id.img_pincode_question, "field 'mImgPinCodeQuestion' and method 'onViewClicked'");
    target.mImgPinCodeQuestion = Utils.castView(view, R.id.img_pincode_question, "field 'mImgPinCodeQuestion'", ImageView.class);
    questionView = view;
    // The debouncing listener suppresses clicks that arrive in quick succession, so a double tap
    // reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mImgOldPingShowHide = Utils.findRequiredViewAsType(source, R.id.img_old_ping_show_hide, "field 'mImgOldPingShowHide'", ImageView.class);
    target.mClViewPinCode = Utils.findRequiredViewAsType(source, R.id.cl_view_pin_code, "field 'mClViewPinCode'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    FragmentPinCode target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvPinCodeTitle = null;
    target.mEtOldPin = null;
    target.mEtNewPin = null;
    target.mEtConfirmPin = null;
    target.mTvStatus = null;
    target.mImgShowHidePinCode = null;
    target.mImgPinCodeQuestion = null;
    target.mImgOldPingShowHide = null;
    target.mClViewPinCode = null;

    // The listener is detached so the view no longer holds a reference back to the fragment.
    questionView.setOnClickListener(null);
    questionView = null;
  }
}

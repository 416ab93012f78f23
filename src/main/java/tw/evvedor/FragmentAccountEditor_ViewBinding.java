/*
 * Binds seven views of a FragmentAccountEditor from a root view into its fields, and clears them
 * again on unbind. The constructor looks up each view by id and checks its type, so a layout that
 * lacks one of these ids, or holds a view of another type there, fails during construction. unbind
 * nulls the stored target first and then every bound field, so a second call throws
 * IllegalStateException.
 */
package tw.evvedor;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragmentAccountEditor_ViewBinding implements Unbinder {
  public FragmentAccountEditor target;

  @UiThread
  public FragmentAccountEditor_ViewBinding(FragmentAccountEditor target, View source) {
    this.target = target;

    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    target.mTvErrorInfo = Utils.findRequiredViewAsType(source, R.id.tv_error_info, "field 'mTvErrorInfo'", TextView.class);
    target.mLinearLayout1 = Utils.findRequiredViewAsType(source, R.id.linearLayout1, "field 'mLinearLayout1'", LinearLayout.class);
    target.mEtText = Utils.findRequiredViewAsType(source, R.id.et_text, "field 'mEtText'", EditText.class);
    target.mEtConfirmText = Utils.findRequiredViewAsType(source, R.id.et_confirm_text, "field 'mEtConfirmText'", EditText.class);
    target.mBtSaveEditedInfo = Utils.findRequiredViewAsType(source, R.id.bt_saveEditedInfo, "field 'mBtSaveEditedInfo'", Button.class);
    target.mImgShowHideBtn = Utils.findRequiredViewAsType(source, R.id.img_show_hide, "field 'mImgShowHideBtn'", ImageView.class);
  }

  @Override
  public void unbind() {
    FragmentAccountEditor target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields means a repeated unbind stops at the check above
    // rather than running again on a half-cleared fragment.
    this.target = null;

    target.mTvContent = null;
    target.mTvErrorInfo = null;
    target.mLinearLayout1 = null;
    target.mEtText = null;
    target.mEtConfirmText = null;
    target.mBtSaveEditedInfo = null;
    target.mImgShowHideBtn = null;
  }
}

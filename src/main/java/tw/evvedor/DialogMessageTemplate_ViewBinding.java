/*
 * Connects a DialogMessageTemplate to the views of an inflated layout: it looks up each id, stores
 * the result in the matching field, and clears those fields again on unbind. Every lookup is
 * optional, so an id missing from the layout leaves its field null instead of failing, and the
 * template's binders check for null for that reason. One instance serves one view, and unbind can
 * succeed only once.
 */
package tw.evvedor;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tw.evvedor.gdpr.WrapContentHeightViewPager;

public class DialogMessageTemplate_ViewBinding implements Unbinder {
  /**
   * Holds the dialog until unbind; null afterwards marks the binding as cleared.
   */
  public DialogMessageTemplate target;

  @UiThread
  public DialogMessageTemplate_ViewBinding(DialogMessageTemplate target, View source) {
    this.target = target;

    // The quoted string names the field in error messages; the class argument is the type the
    // found view is returned as.
    target.mTvTitleOnly = Utils.findOptionalViewAsType(source, R.id.tv_title_only, "field 'mTvTitleOnly'", TextView.class);
    target.mTvTitle = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mIvCancel = Utils.findOptionalViewAsType(source, R.id.iv_cancel, "field 'mIvCancel'", ImageView.class);
    target.mScrollViewContent = Utils.findOptionalViewAsType(source, R.id.scroll_view_content, "field 'mScrollViewContent'", ScrollView.class);
    target.mTvSubTitle = Utils.findOptionalViewAsType(source, R.id.tv_subtitle, "field 'mTvSubTitle'", TextView.class);
    target.mFrameLayoutSubTitleSpace = Utils.findOptionalViewAsType(source, R.id.frame_layout_subtitle_space, "field 'mFrameLayoutSubTitleSpace'", FrameLayout.class);
    target.mTvMessage = Utils.findOptionalViewAsType(source, R.id.tv_message, "field 'mTvMessage'", TextView.class);
    target.mFrameLayoutMessageSpace = Utils.findOptionalViewAsType(source, R.id.frame_layout_message_space, "field 'mFrameLayoutMessageSpace'", FrameLayout.class);
    target.mFrameLayoutCustomerLayout = Utils.findOptionalViewAsType(source, R.id.frame_layout_customer_layout, "field 'mFrameLayoutCustomerLayout'", FrameLayout.class);
    target.mFrameLayoutCustomerLayoutSpace = Utils.findOptionalViewAsType(source, R.id.frame_layout_customer_layout_space, "field 'mFrameLayoutCustomerLayoutSpace'", FrameLayout.class);
    target.mCustomerViewPager = Utils.findOptionalViewAsType(source, R.id.vp_customer_container, "field 'mCustomerViewPager'", WrapContentHeightViewPager.class);
    target.mFrameLayoutContentSpace = Utils.findOptionalViewAsType(source, R.id.frame_layout_content_space, "field 'mFrameLayoutContentSpace'", FrameLayout.class);
    target.mBtNeutral = Utils.findOptionalViewAsType(source, R.id.bt_neutral, "field 'mBtNeutral'", Button.class);
    target.mBtNegative = Utils.findOptionalViewAsType(source, R.id.bt_negative, "field 'mBtNegative'", Button.class);
    target.mBtPositive = Utils.findOptionalViewAsType(source, R.id.bt_positive, "field 'mBtPositive'", Button.class);
  }

  @Override
  public void unbind() {
    DialogMessageTemplate target = this.target;
    // A second unbind throws, so each Unbinder must be released exactly once, as the template's
    // onDestroyView does.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so the binding no longer
    // refers to the dialog.
    this.target = null;

    target.mTvTitleOnly = null;
    target.mTvTitle = null;
    target.mIvCancel = null;
    target.mScrollViewContent = null;
    target.mTvSubTitle = null;
    target.mFrameLayoutSubTitleSpace = null;
    target.mTvMessage = null;
    target.mFrameLayoutMessageSpace = null;
    target.mFrameLayoutCustomerLayout = null;
    target.mFrameLayoutCustomerLayoutSpace = null;
    target.mCustomerViewPager = null;
    target.mFrameLayoutContentSpace = null;
    target.mBtNeutral = null;
    target.mBtNegative = null;
    target.mBtPositive = null;
  }
}

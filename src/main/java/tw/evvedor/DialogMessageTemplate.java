/*
 * Provides a base dialog fragment that can show a title, subtitle, message, an inflated custom
 * layout or a pager of fragments, and up to three buttons. Each setter stores its value in a field
 * and, if the bound views already exist, binds it at once and calls refresh(); otherwise
 * onViewCreated binds every stored value after ButterKnife has filled the view fields in
 * onCreateView. refresh() then decides which title view and which spacer frames show, working only
 * from those stored fields. Subclasses supply the layout id and a bindButtons hook, and showDialog
 * refuses a dialog with no title, content or button text.
 */
package tw.evvedor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.List;

import tw.evvedor.gdpr.WrapContentHeightViewPager;
import tw.lanmeto.log.Debug;

/*
 * By default, the dismiss click will be listened to all buttons.
 */
public abstract class DialogMessageTemplate extends DialogCustomerSize {

    /* ************************* Resources ************************* */
    @BindView(R.id.bt_negative) @Nullable Button mBtNegative;
    /**
     * All view fields stay null until ButterKnife binds the layout from getLayoutId() in onCreateView, and
     * become null again on unbind. Every binder checks for null, so a setter called with no view
     * only stores its value for onViewCreated.
     */
    @BindView(R.id.bt_neutral) @Nullable Button mBtNeutral;
    /**
     * The button fields stay null when the layout has no such view, and bindButton and
     * applyButtonStyle then do nothing for that button.
     */
    @BindView(R.id.bt_positive) @Nullable Button mBtPositive;
    /**
     * Hosts customerFragments through a ViewPagerAdapter built in bindCustomerViewPager. It is
     * null before binding and after unbind, and getCustomerViewPager returns it as is.
     */
    @BindView(R.id.vp_customer_container) @Nullable WrapContentHeightViewPager mCustomerViewPager;
    /**
     * Only switched between VISIBLE and GONE by updateContentVisibility, and shown only while at
     * least one button has text.
     */
    @BindView(R.id.frame_layout_content_space) @Nullable FrameLayout mFrameLayoutContentSpace;
    /**
     * Receives the view inflated from customerLayoutRes. Its children are removed before each
     * inflation, so binding the same resource twice leaves one copy.
     */
    @BindView(R.id.frame_layout_customer_layout) @Nullable FrameLayout mFrameLayoutCustomerLayout;
    /**
     * Shown only while customerFragments is non-null; see the end of updateContentVisibility.
     */
    @BindView(R.id.frame_layout_customer_layout_space) @Nullable FrameLayout mFrameLayoutCustomerLayoutSpace;
    @BindView(R.id.frame_layout_message_space) @Nullable FrameLayout mFrameLayoutMessageSpace;
    @BindView(R.id.frame_layout_subtitle_space) @Nullable FrameLayout mFrameLayoutSubTitleSpace;
    /**
     * Hidden on every bindCancelIcon call and shown again only when the icon is enabled.
     */
    @BindView(R.id.iv_cancel) @Nullable ImageView mIvCancel;
    @BindView(R.id.scroll_view_content) @Nullable ScrollView mScrollViewContent;
    @BindView(R.id.tv_message) @Nullable TextView mTvMessage;
    @BindView(R.id.tv_subtitle) @Nullable TextView mTvSubTitle;
    /**
     * Both title views get the same text. mTvTitleOnly is for a dialog with no content and no
     * buttons, mTvTitle for the rest, and updateTitleVisibility hides whichever one is unused.
     */
    @BindView(R.id.tv_title) @Nullable TextView mTvTitle;
    @BindView(R.id.tv_title_only) @Nullable TextView mTvTitleOnly;


    /* ************************* Fields ************************ */
    public int titleOnlyStartPadding;
    /**
     * These four paddings are read from the title views in onViewCreated. bindCancelIcon restores
     * them before adding the icon offset, so repeated calls never keep growing the padding.
     */
    public int titleOnlyEndPadding;
    public int titleStartPadding;
    public int titleEndPadding;

    /* ************************* Members ************************ */
    public Context context = null;
    /**
     * Called from onDismiss after the fragment's own dismissal handling.
     */
    public DialogInterface.OnDismissListener onDismissListener = null;
    /**
     * Stored so that a value set before the dialog exists can still be applied at the end of
     * onViewCreated.
     */
    public boolean touchOutsideCancelable = true;
    /**
     * null lets isCancelable() decide whether the icon shows; true or false overrides it.
     */
    public Boolean showCancelIcon = null;

    // user data
    public String title = null;
    /**
     * 0 keeps the layout's text colour. Any other value goes to setTextColor as a colour int, not
     * as a resource id.
     */
    public int titleColor = 0;
    public String subTitle = null;
    public String message = null;

    // content space
    public int customerLayoutRes = 0;
    /**
     * A non-null list, even an empty one, shows the pager and its spacer; null hides them.
     */
    public List<Fragment> customerFragments = null;
    /**
     * Captured from the scroll view's layout-defined minimum height in onViewCreated, and applied
     * only while some button has text.
     */
    public int contentMinHeight = 0;

    // button
    public String neutralText = null;
    /**
     * A null text hides the matching button. Any non-null text, even an empty one, shows it and
     * makes isButtonTextEmpty false.
     */
    public String negativeText = null;
    public String positiveText = null;

    /**
     * Read only in onViewCreated, so a change after the view exists has no effect until the view
     * is built again.
     */
    public ButtonStyle neutralStyle = null;
    public ButtonStyle negativeStyle = null;
    public ButtonStyle positiveStyle = null;

    // listener
    public IOnCustomerLayoutCreatedListener customerLayoutCreatedListener = null;
    /**
     * A null listener makes bindButton fall back to dismissClickListener, so a button without its
     * own listener closes the dialog.
     */
    public View.OnClickListener neutralClickListener = null;
    public View.OnClickListener negativeClickListener = null;
    public View.OnClickListener positiveClickListener = null;
    /**
     * Set in onCreateView and released in onDestroyView; each view creation replaces it with a new
     * binding.
     */
    public Unbinder unbinder = null;


    /* ************************* implements optional function ************************* */
    public abstract int getLayoutId();

    /**
     * Called in onViewCreated just before bindButton runs for each button, so bindButton has the
     * last word on text, visibility and click listener. Buttons can be null when the layout lacks
     * them.
     */
    public abstract void bindButtons(Button buttonPositive, @Nullable String positiveText,
                            @Nullable ButtonStyle positiveStyle,
                            Button buttonNegative, @Nullable String negativeText,
                            @Nullable ButtonStyle negativeStyle,
                            Button buttonNeutral, @Nullable String neutralText,
                            @Nullable ButtonStyle neutralStyle);


    /* ************************* Constructor ************************* */
    public DialogMessageTemplate() {
        // Each instance starts with a listener tied to its own onDismissClick. The field is
        // public, so a replacement set before bindButton runs becomes the default for buttons that
        // have no listener of their own.
        this.dismissClickListener = this::onDismissClick;
    }

    /* ************************* Listener define ************************* */

    public View.OnClickListener dismissClickListener;
    private void onDismissClick(View view) {
        // Dismisses without the state check, so a click after the host has saved its state does
        // not throw.
        dismissAllowingStateLoss();
    }

    /**
     * onCancel receives the dialog from getDialog() before dismissAllowingStateLoss() runs.
     */
    private void onCancelIconClick(View view) {
        onCancel(getDialog());
        dismissAllowingStateLoss();
    }


    /* ************************* interface ************************* */
    public interface IOnCustomerLayoutCreatedListener {
        /**
         * Receives the frame that holds the inflated layout, not the inflated root, so
         * findViewById on it reaches the inflated children.
         */
        void onCustomerLayoutCreated(View customerLayout);
    }


    /* ************************* Extend Class ************************* */
    public static class ButtonStyle {
        /**
         * Both values are resource ids. null leaves the button's current background or text colour
         * unchanged.
         */
        public Integer backgroundRes;
        public Integer textColorRes;

        public Integer getBackgroundRes() {
            return backgroundRes;
        }

        public Integer getTextColorRes() {
            return textColorRes;
        }
    }

    /**
     * The adapter reads the list it was given on every getItem and getCount call.
     */
    public  class ViewPagerAdapter extends FragmentPagerAdapter {

        public List<Fragment> fragments;

        public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Throws IndexOutOfBoundsException for a position outside the list.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }



    /* ************************* extend function or listener ************************* */
    public DialogMessageTemplate setDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;

        return this;
    }

    /**
     * Unlike the other setters this one returns nothing, so it cannot be chained. When no dialog
     * exists yet, onViewCreated still applies the stored value.
     */
    public void setTouchOutsideCancelable(boolean touchOutsideCancelable) {
        this.touchOutsideCancelable = touchOutsideCancelable;

        Dialog dialog = getDialog();
        if (dialog == null) return;
        dialog.setCanceledOnTouchOutside(touchOutsideCancelable);;
    }

    public DialogMessageTemplate setShowCancelIcon(boolean enableCancelIcon) {
        this.showCancelIcon = enableCancelIcon;
        // bindCancelIcon returns true whenever the icon and both title views are bound, so refresh
        // runs even when the icon is turned off.
        if (bindCancelIcon(showCancelIcon)) refresh();

        return this;
    }

    public DialogMessageTemplate setTitleText(String title) {
        // Passing 0 as the colour keeps whatever colour the title view already has.
        return setTitleAndColor(title, 0);
    }

    public DialogMessageTemplate setTitleAndColor(String title, int titleColor) {
        this.title = title;
        this.titleColor = titleColor;

        // bindTitle returns false for a null title, so clearing the title hides both title views
        // but skips refresh.
        if (bindTitle(title, titleColor)) refresh();

        return this;
    }

    public DialogMessageTemplate setSubTitle(String text) {
        subTitle = text;
        // Before the view exists mTvSubTitle is null, so only the field changes and onViewCreated
        // binds it later. A null text hides the view.
        if (bindTextView(mTvSubTitle, text)) refresh();

        return this;
    }

    public DialogMessageTemplate setMessage(String message) {
        this.message = message;
        if (bindTextView(mTvMessage, message)) refresh();

        return this;
    }

    /**
     * The listener is stored before the layout is bound, so bindCustomerLayout can call it in this
     * same call if the view already exists.
     */
    public DialogMessageTemplate setCustomerLayout(int customerLayoutRes,
                                                   IOnCustomerLayoutCreatedListener listener) {
        this.customerLayoutCreatedListener = listener;

        return setCustomerLayoutRes(customerLayoutRes);
    }

    public DialogMessageTemplate setCustomerLayoutRes(int customerLayoutRes) {
        this.customerLayoutRes = customerLayoutRes;
        // Binding needs both the frame and context. Before onCreateView sets context, the value is
        // only stored. A resource of 0 hides the frame and returns false.
        if (bindCustomerLayout(mFrameLayoutCustomerLayout, customerLayoutRes)) refresh();

        return this;
    }

    public DialogMessageTemplate setCustomerFragments(@Nullable List<Fragment> fragments) {
        this.customerFragments = fragments;
        // A null list hides the pager. A non-null list also needs context before an adapter is
        // attached.
        if (bindCustomerViewPager(mCustomerViewPager, fragments)) refresh();

        return this;
    }

    public DialogMessageTemplate setPositiveButton(@NonNull String text,
                                                   @Nullable View.OnClickListener listener) {
        positiveText = text;
        positiveClickListener = listener;
        if (bindButton(mBtPositive, text, listener)) refresh();

        return this;
    }

    public DialogMessageTemplate setNeutralButton(@NonNull String text,
                                                  @Nullable View.OnClickListener listener) {
        neutralText = text;
        neutralClickListener = listener;
        if (bindButton(mBtNeutral, text, listener)) refresh();

        return this;
    }

    public DialogMessageTemplate setNegativeButton(@NonNull String text,
                                                   @Nullable View.OnClickListener listener) {
        negativeText = text;
        negativeClickListener = listener;
        if (bindButton(mBtNegative, text, listener)) refresh();

        return this;
    }

    /**
     * These getters return null before the view is bound, after onDestroyView, or when the layout
     * lacks the view.
     */
    public Button getPositiveButton() {
        return mBtPositive;
    }

    public Button getNegativeButton() {
        return mBtNegative;
    }

    public WrapContentHeightViewPager getCustomerViewPager() {
        return mCustomerViewPager;
    }

    /**
     * The style must be set before the dialog is created, which is why it is set here and not in
     * onCreateView.
     */
    public void showDialog(FragmentManager fragmentManager) {
        // check precondition
        if (isEmptyDialog()) {
            // An empty dialog is reported and never passed to show.
            Debug.invalidPrecondition();
            return;
        }

        // apply style
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialogTheme);

        // show throws IllegalStateException once the fragment manager has saved its state. The
        // error is only logged, and the dialog is not shown.
        try {
            show(fragmentManager, "DialogMessage");
        } catch (IllegalStateException e) {
            Debug.logError(e.toString());
        }
    }


    /* ************************* bind view (UI) ************************* */
    public final boolean bindTitle(String title, int titleColor) {
        // Both title views must exist; if either is missing, nothing changes and false is
        // returned.
        if (mTvTitleOnly == null || mTvTitle == null) return false;

        // Both views get the same visibility here; updateTitleVisibility later hides one of them.
        boolean showTitle = (title != null);
        int visibility = (showTitle) ? View.VISIBLE : View.GONE;
        mTvTitleOnly.setVisibility(visibility);
        mTvTitle.setVisibility(visibility);

        // set text color
        if (titleColor != 0) mTvTitle.setTextColor(titleColor);

        if (!showTitle) return false;
        mTvTitleOnly.setText(title);
        mTvTitle.setText(title);

        return true;
    }

    public final boolean bindCancelIcon(@Nullable Boolean enableCancelIcon) {
        // Requires the icon and both title views; otherwise the stored choice waits for
        // onViewCreated.
        if (mIvCancel == null || mTvTitle == null || mTvTitleOnly == null) return false;

        // reset layout
        mIvCancel.setVisibility(View.GONE);
        // Padding goes back to the values captured in onViewCreated first, so calling this again
        // with the icon on adds the offset once, not twice.
        setHorizontalPadding(mTvTitleOnly, titleOnlyStartPadding, titleOnlyEndPadding);
        setHorizontalPadding(mTvTitle, titleStartPadding, titleEndPadding);

        // A null argument falls back to isCancelable().
        if ((enableCancelIcon == null) ? isCancelable() : enableCancelIcon) {
            // show icon
            mIvCancel.setVisibility(View.VISIBLE);
            mIvCancel.setOnClickListener(this::onCancelIconClick);

            // offset content.
            int cancelSize = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
            // cancelSize is 40 dp in pixels: at density 2.0 that is 80.5, truncated to 80, so a
            // start padding of 16 becomes 96. Both sides grow by the same amount.
            setHorizontalPadding(mTvTitleOnly, titleOnlyStartPadding + cancelSize, titleOnlyEndPadding + cancelSize);
            setHorizontalPadding(mTvTitle, titleStartPadding + cancelSize, titleEndPadding + cancelSize);
        }

        return true;
    }

    @SuppressWarnings("SameParameterValue")
    public final boolean bindTextView(TextView tv, String text) {
        // setViewVisible sets the visibility and returns whether the text is non-null, so a null
        // text hides the view and returns false without touching its text.
        if ((tv != null) && setViewVisible(tv, (text != null))) {
            tv.setText(text);
            return true;
        }

        return false;
    }

    public final boolean bindCustomerLayout(FrameLayout customerLayoutSpace, int customerLayoutRes) {
        // When customerLayoutRes is 0 the frame is hidden and false is returned before anything is
        // inflated.
        if ((customerLayoutSpace == null) || !setViewVisible(customerLayoutSpace, (customerLayoutRes != 0))) return false;

        // context is set in onCreateView, so a call before that only changes visibility.
        if (context == null) return false;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null || mFrameLayoutCustomerLayout == null) return false;

        // Old children are cleared so a rebind replaces the layout. Inflating with a null parent
        // drops the root's layout_ parameters.
        mFrameLayoutCustomerLayout.removeAllViews();
        mFrameLayoutCustomerLayout.addView(inflater.inflate(customerLayoutRes, null));
        if (customerLayoutCreatedListener != null) customerLayoutCreatedListener.onCustomerLayoutCreated(customerLayoutSpace);

        return true;
    }

    public final boolean bindCustomerViewPager(WrapContentHeightViewPager customerViewPager,
                                               @Nullable List<Fragment> fragments) {
        boolean hasCustomerViewPager = false;
        if (fragments != null) hasCustomerViewPager = true;

        // Visibility follows fragments != null. An empty list still shows the pager, with an
        // adapter of zero pages.
        if ((customerViewPager == null) || !setViewVisible(customerViewPager, hasCustomerViewPager)) return false;
        if (context == null || !hasCustomerViewPager) return false;

        // The child fragment manager keeps the pages under this dialog fragment. A new adapter is
        // set on each call.
        ViewPagerAdapter customerViewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), fragments);
        customerViewPager.setAdapter(customerViewPagerAdapter);
        return true;
    }

    public final boolean bindButton(Button btn,
                                    @Nullable String text,
                                    @Nullable View.OnClickListener listener) {

        // Text decides visibility. A null text hides the button and leaves its previous text and
        // listener in place.
        if (btn == null || !setViewVisible(btn, (text != null))) return false;

        btn.setText(text);
        btn.setOnClickListener((listener != null) ? listener : dismissClickListener);

        return true;
    }

    public final void applyButtonStyle(Button btn, ButtonStyle style) {
        // Takes context from the host on every call. When getContext() is null the style is
        // skipped and an invalid precondition is reported.
        context = getContext();
        if (context == null) {
            Debug.invalidPrecondition();
            return;
        }

        if (btn == null) return;
        if (style == null) return;

        // Each attribute is applied only when set, so a style with only textColorRes keeps the
        // layout's background.
        if (style.getBackgroundRes() != null) {
            Drawable drawable = ContextCompat.getDrawable(context, style.getBackgroundRes());
            btn.setBackground(drawable);
        }

        if (style.getTextColorRes() != null) {
            // The colour resource is loaded as a ColorStateList, so both a selector with pressed
            // or disabled colours and a plain colour work.
            btn.setTextColor(ContextCompat.getColorStateList(context, style.getTextColorRes()));
        }
    }

    public final void setHorizontalPadding(View view, int startPadding, int endPadding) {
        // Top and bottom padding are kept; the view must be non-null.
        view.setPadding(startPadding, view.getPaddingTop(), endPadding, view.getPaddingBottom());
    }

    /**
     * Null views are ignored, so the refresh methods can run before binding or after unbind.
     */
    public final void setViewVisibility(View view, int visibility) {
        if (view == null) return;
        view.setVisibility(visibility);
    }

    /**
     * Returns its argument rather than reading the view back, so callers can show or hide a view
     * and test the condition in one step.
     */
    @SuppressWarnings("SameParameterValue")
    public boolean setViewVisible(View view, boolean visible) {
        setViewVisibility(view, visible ? View.VISIBLE : View.GONE);
        return visible;
    }




    /**
     * Recomputes visibility from the stored fields only, so it can run after any setter without
     * binding text again.
     */
    public final void refresh() {
        updateTitleVisibility();
        updateContentVisibility();
    }

    public final void updateTitleVisibility() {
        // With content or button text the plain title view is hidden, otherwise the other title
        // view is. Only GONE is ever set here, so the remaining view keeps the visibility
        // bindTitle gave it.
        if (!isMessageEmpty() || !isButtonTextEmpty()) {
            setViewVisibility(mTvTitleOnly, View.GONE);
        } else {
            setViewVisibility(mTvTitle, View.GONE);
        }
    }

    /**
     * Refresh the visibility of content layout and it's all children.
     */
    public final void updateContentVisibility() {
        // Everything starts hidden and only the parts the stored fields need are shown again, so
        // an earlier refresh leaves nothing visible behind.
        setViewVisibility(mScrollViewContent, View.GONE);
        setViewVisibility(mFrameLayoutSubTitleSpace, View.GONE);
        setViewVisibility(mFrameLayoutMessageSpace, View.GONE);
        setViewVisibility(mFrameLayoutContentSpace, View.GONE);

        // sub-title, message and customer layout
        if (!isMessageEmpty()) {
            setViewVisibility(mScrollViewContent, View.VISIBLE);

            boolean hasSubTitle = (subTitle != null);
            boolean hasMessage = (message != null);
            boolean hasCustomerLayoutRes = (customerLayoutRes != 0);

            // A spacer follows the subtitle only when something comes after it. A subtitle and a
            // message make it VISIBLE, while a subtitle alone leaves it GONE. The message spacer
            // likewise needs both a message and a custom layout.
            if ((hasSubTitle) && (hasMessage || hasCustomerLayoutRes))
                setViewVisibility(mFrameLayoutSubTitleSpace, View.VISIBLE);
            if (hasMessage && hasCustomerLayoutRes)
                setViewVisibility(mFrameLayoutMessageSpace, View.VISIBLE);

            // button layout
            if (!isButtonTextEmpty()) {
                // With button text the content gets its spacer and the layout's minimum height;
                // without buttons the minimum height drops to 0.
                setViewVisibility(mFrameLayoutContentSpace, View.VISIBLE);

                // set content minimum height
                if (mScrollViewContent != null) mScrollViewContent.setMinimumHeight(contentMinHeight);
            } else {
                if (mScrollViewContent != null) mScrollViewContent.setMinimumHeight(0);
            }
        }

        // Checked outside the isMessageEmpty branch because fragments do not count toward
        // isMessageEmpty.
        boolean hasCustomerFragments = customerFragments != null;
        setViewVisibility(mFrameLayoutCustomerLayoutSpace, (hasCustomerFragments) ? View.VISIBLE : View.GONE);
    }

    public final boolean isButtonTextEmpty() {
        // Only null counts as empty; an empty string still counts as a button.
        return (negativeText == null && positiveText == null && neutralText == null);
    }

    public final boolean isMessageEmpty() {
        // Only null strings and a resource of 0 count as empty; customerFragments is not
        // consulted.
        return (subTitle == null && message == null && customerLayoutRes == 0);
    }

    /**
     * Fill in this dialog is empty or not. A empty dialog is without title, message and buttons.
     *
     * @return true if this dialog is empty
     */
    public final boolean isEmptyDialog() {
        // A title alone is enough to make the dialog non-empty.
        return (title == null && isMessageEmpty() && isButtonTextEmpty());
    }


    /* ************************* override ************************* */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates into the container as given. ButterKnife then fills every @BindView field and
        // leaves null any id the layout lacks.
        View view = inflater.inflate(getLayoutId(), container);
        unbinder = ButterKnife.bind(this, view);

        // For an empty dialog, dismissAllowingStateLoss() runs right after binding and context is left unset.
        if (isEmptyDialog()) {
            dismissAllowingStateLoss();
            return view;
        }

        // Only a non-empty dialog gets a context here, and bindCustomerLayout and
        // bindCustomerViewPager need it.
        context = getContext();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears all bound view fields after the view is torn down, so later setters only store
        // their values.
        if (unbinder != null) unbinder.unbind();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the fragment's own dismissal handling, for cancels and button dismissals
        // alike.
        if (onDismissListener != null) onDismissListener.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get padding
        titleOnlyStartPadding = (mTvTitleOnly == null) ? 0 : mTvTitleOnly.getPaddingStart();
        // Paddings and minimum height come from the freshly bound layout before bindCancelIcon
        // adds offsets to them. A missing view gives 0.
        titleOnlyEndPadding = (mTvTitleOnly == null) ? 0 : mTvTitleOnly.getPaddingEnd();
        titleStartPadding = (mTvTitle == null) ? 0 : mTvTitle.getPaddingStart();
        titleEndPadding = (mTvTitle == null) ? 0 : mTvTitle.getPaddingEnd();
        contentMinHeight = (mScrollViewContent != null) ? mScrollViewContent.getMinimumHeight() : 0;

        // bind data
        bindTitle(title, titleColor);
        // All stored values are bound first and visibility is settled by refresh only at the end,
        // so values set before the view existed appear together.
        bindCancelIcon(showCancelIcon);
        bindTextView(mTvSubTitle, subTitle);
        bindTextView(mTvMessage, message);
        bindCustomerLayout(mFrameLayoutCustomerLayout, customerLayoutRes);
        bindCustomerViewPager(mCustomerViewPager, customerFragments);

        bindButtons(mBtPositive, positiveText, positiveStyle,
                mBtNegative, negativeText, negativeStyle,
                mBtNeutral, neutralText, neutralStyle);

        bindButton(mBtPositive, positiveText, positiveClickListener);
        bindButton(mBtNegative, negativeText, negativeClickListener);
        bindButton(mBtNeutral, neutralText, neutralClickListener);

        // button style
        applyButtonStyle(mBtPositive, positiveStyle);
        // Styles are applied after bindButton, so each style's background and colour are the last
        // ones set on its button.
        applyButtonStyle(mBtNegative, negativeStyle);
        applyButtonStyle(mBtNeutral, neutralStyle);

        refresh();

        // setup
        getDialog().setCanceledOnTouchOutside(touchOutsideCancelable);
    }

}

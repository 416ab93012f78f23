/*
 * Connects FragmentIFTTTBilling to its inflated layout for ButterKnife. The constructor finds the
 * flipper, the policy and terms texts and the list, and assigns them to the fragment's fields. It
 * also sets debounced click listeners on the two texts and the OK button, all calling
 * onViewClicked, and unbind reverses this once.
 */
package tw.evvedor;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentIFTTTBilling_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a second unbind finds it null and throws IllegalStateException.
     */
    private FragmentIFTTTBilling target;

    /**
     * Clicked views are kept only so that unbind can detach their listeners.
     */
    private View viewTvPolicy;

    private View viewTvTerms;

    private View viewBtnOk;

    @UiThread
    public FragmentIFTTTBilling_ViewBinding(final FragmentIFTTTBilling target, View source) {
        this.target = target;

        View view;
        // Every lookup is required: a view id absent from the layout fails binding instead of
        // leaving a null field.
        target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.view_flipper, "field 'viewFlipper'", ViewFlipper.class);
        view = Utils.findRequiredView(source, R.id.tv_policy, "field 'tvPolicy' and method 'onViewClicked'");
        target.tvPolicy = Utils.castView(view, R.id.tv_policy, "field 'tvPolicy'", TextView.class);
        viewTvPolicy = view;
        // The debouncing listener suppresses rapid repeat clicks, so a quick double tap reaches
        // onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_terms, "field 'tvTerms' and method 'onViewClicked'");
        target.tvTerms = Utils.castView(view, R.id.tv_terms, "field 'tvTerms'", TextView.class);
        viewTvTerms = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.billingItemList = Utils.findRequiredViewAsType(source, R.id.billing_item_list, "field 'billingItemList'", ListView.class);
        // The OK button gets no fragment field, only a click listener.
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onViewClicked'");
        viewBtnOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        FragmentIFTTTBilling target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewFlipper = null;
        target.tvPolicy = null;
        target.tvTerms = null;
        target.billingItemList = null;

        viewTvPolicy.setOnClickListener(null);
        viewTvPolicy = null;
        viewTvTerms.setOnClickListener(null);
        viewTvTerms = null;
        viewBtnOk.setOnClickListener(null);
        viewBtnOk = null;
    }
}

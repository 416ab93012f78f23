/*
 * Connects FragmentRemoteFunctionProduct's plan recycler view to the layout view with the given id
 * after the base binding has run, and clears that field on unbind before the base unbind runs.
 */
package tw.evvedor.inAppPurchase;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

public class FragmentRemoteFunctionProduct_ViewBinding extends FragmentInAppPurchaseProduct_ViewBinding {
    public FragmentRemoteFunctionProduct target;

    @UiThread
    public FragmentRemoteFunctionProduct_ViewBinding(FragmentRemoteFunctionProduct target, View source) {
        super(target, source);

        this.target = target;

        // Throws, naming the field, if the view is missing or is not a RecyclerView.
        target.rvRemoteUpgradePlan = Utils.findRequiredViewAsType(source, 2131362709, "field 'rvRemoteUpgradePlan'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        FragmentRemoteFunctionProduct target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvRemoteUpgradePlan = null;


        super.unbind();
    }
}

package tw.evvedor.inAppPurchase;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

public class FragmentRemoteFunctionProduct_ViewBinding extends FragmentInAppPurchaseProduct_ViewBinding {
    public FragmentRemoteFunctionProduct target7;

    @UiThread
    public FragmentRemoteFunctionProduct_ViewBinding(FragmentRemoteFunctionProduct target7, View source) {
        super(target7, source);

        this.target7 = target7;

        target7.rvRemoteUpgradePlan = Utils.findRequiredViewAsType(source, 2131362709, "field 'rvRemoteUpgradePlan'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        FragmentRemoteFunctionProduct target7 = this.target7;
        // A second unbind call fails here instead of silently clearing fields again.
        if (target7 == null) throw new IllegalStateException("Bindings already cleared.");
        this.target7 = null;

        // This class clears its own field before delegating to the parent unbind.
        target7.rvRemoteUpgradePlan = null;


        super.unbind();
    }
}

/*
 * Google Play SKU query callback that starts a purchase. It takes the first returned SKU, builds
 * billing flow parameters for it and launches the purchase screen through the fragment's
 * billingClient and activity.
 */
package tw.evvedor.inAppPurchase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;

import java.util.List;

import tw.lanmeto.log.Debug;

class SkuDetailsPurchaseListener implements SkuDetailsResponseListener
{
    public FragmentPremiumMain fragment;

    public SkuDetailsPurchaseListener(FragmentPremiumMain frag)
    {
        this.fragment = frag;
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList)
    {
        Debug.logVerbose("取得GooglePlay商品內容 = " + new Gson().toJson(skuDetailsList));

        // Expects a non-null, non-empty list; only the first SKU is ever bought.
        SkuDetails skuDetails =  skuDetailsList.get(0);

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        //調用購買流程方法
        fragment.billingClient.launchBillingFlow(fragment.getActivity(), billingFlowParams).getResponseCode();
    }
}

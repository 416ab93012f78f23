/*
 * Shows in-app purchase products and drives purchases through Google Play Billing, with a backend
 * that lists and verifies them. On view creation the product IDs are loaded from resources, the
 * purchase history is fetched from the backend, and a billing client is built and connected. A buy
 * request first asks the user to pick a device with a WBT connection, then queries the product's
 * SkuDetails and launches the billing flow. The result arrives in purchasesUpdatedListener, which
 * has the backend verify each purchase, consumes it on success and refreshes the history.
 * Subclasses render the refreshed data through onPurchasesRefreshed, purchasePlans and
 * getVisiblePlans.
 */
package tw.evvedor.inAppPurchase;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.gson.Gson;
import tw.evvedor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.backend.ResponseAllPurchasesInfoGet;
import tw.selvitro.model.billing.WrapperBilling;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.DialogMessage;
import tw.evvedor.DialogWaiting;
import tw.evvedor.FragmentBasic;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.firebase.WrapperAnalytics;
import tw.evvedor.widget.WidgetHelper;
import tw.lanmeto.log.Debug;

/**
 * Subclasses must implement onPurchasesRefreshed, which runs each time the backend purchase
 * history arrives; the public fields below are the state they read.
 */
public abstract class FragmentInAppPurchaseProduct extends FragmentBasic {
    /**
     * Set in onCreateView and released in onDestroyView; it binds swipeRefreshPlans and
     * pbMemberExtendLoading.
     */
    public Unbinder unbinder = null;

    @BindView(R.id.swipe_refresh_plans)
    SwipeRefreshLayout swipeRefreshPlans;
    @BindView(R.id.pb_member_extend_loading)
    ProgressBar pbMemberExtendLoading;
    public Context context;
    /**
     * refreshPurchases returns at once while this is true.
     */
    public boolean loading = false;
    /**
     * Raw list of ItemPurchasePlanItem that refreshPurchases builds from unactivated extension
     * purchases; getVisiblePlans reads it.
     */
    public ArrayList purchasePlans;
    public ArrayList pendingPlans;
    /**
     * Last purchase history returned by the backend; null until the first successful refresh.
     */
    public List<ResponseAllPurchasesInfoGet> purchases;
    /**
     * Written by getVisiblePlans: true when more than two plans exist.
     */
    public boolean hasMorePlans = false;
    public String pendingSku = "";
    /**
     * These defaults are replaced with string resources by loadProductIds before any purchase is
     * compared against them.
     */
    public String extendSmallSku = "com.tmt.chow.member.extend.s";
    public String extendMediumSku = "com.tmt.chow.member.extend.m";
    public String extendLargeSku = "com.tmt.chow.member.extend.l";
    public String record3MonthsSku = "com.tmt.chow.record_3months";
    public String restoreRemoteDataSku = "com.tmt.chow.restore_remote_data";
    public String modifyRemoteKeySku = "com.tmt.chow.modify_remote_key";
    public String editOtherVendorRemoteSku = "com.tmt.chow.edit_other_vendor_remote";
    public int selectedPlan = 0;
    public String pendingMessage = "";
    public DialogWaiting dialogWaiting = null;
    public DialogMessage dialogMessage = null;
    /**
     * Receives every result of a launched billing flow. The backend verifies each purchase first,
     * and only a verified purchase is consumed, so a rejected one stays owned and unconsumed in
     * Google Play. Success or failure analytics events are logged per product group, and the
     * history is refreshed after each verification whatever its outcome.
     */
    public PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() == 0
                    && purchases != null) { // 0 = OK
                Debug.logVerbose("Google購買完成後__取得購買紀錄 = " + new Gson().toJson(purchases));
                for (Purchase purchase : purchases) {
                    Debug.logVerbose("Google play完成購買取得購買Token = " + new Gson().toJson(purchase));
                    // Let the backend verify the purchase before it is consumed
                    tw.evvedor.model.billing.WrapperBilling.verifyPurchase(new WrapperBilling.SkuInfo(2
                            , purchase.getSkus().get(0)), purchase, new BackendRestCmdModel.IPurchaseVerifyCallbackHandleInUIThread() {
                        @Override
                        public void onFinished(BackendRestCmdModel.PurchaseVerifyCallbackEvent event) {
                            Debug.logVerbose("Alex_U55後台驗證結果 = "
                                    + (event.getResponse() != null ? event.getResponse().code() : null));
                            // An error body means the backend rejected the purchase, so it is not
                            // consumed.
                            if (event.getErrorResponseBody() != null) {
                                Debug.logVerbose("Alex_U55後台驗證結果_失敗 = "+event.getErrorResponseBody().getErrorCode());
                                // The three extension SKUs log the share event and the record SKU
                                // logs the record event; any other SKU logs nothing.
                                if (purchase.getSkus().get(0).equals(extendSmallSku)
                                        || purchase.getSkus().get(0).equals(extendMediumSku)
                                        || purchase.getSkus().get(0).equals(extendLargeSku)) {
                                    WrapperAnalytics.logUserPurchaseShareFail();
                                } else if (purchase.getSkus().get(0).equals(record3MonthsSku)) {
                                    WrapperAnalytics.logUserPurchaseRecordFail();
                                }
                            } else if (event.getResponse() != null) {
                                Debug.logVerbose("Alex_U55後台驗證結果_成功 = "+event.getResponse().code());
                                if (purchase.getSkus().get(0).equals(extendSmallSku)
                                        || purchase.getSkus().get(0).equals(extendMediumSku)
                                        || purchase.getSkus().get(0).equals(extendLargeSku)) {
                                    WrapperAnalytics.logUserPurchaseShareSuccess();
                                } else if (purchase.getSkus().get(0).equals(record3MonthsSku)) {
                                    WrapperAnalytics.logUserPurchaseRecordSuccess();
                                }
                                // Consuming lets the same one-time product be bought again.
                                consumePurchase(purchase);
                            }
                            // Runs after both outcomes, and also when the event holds neither an
                            // error body nor a response.
                            refreshPurchases();
                        }
                    });
                }
            } else if (billingResult.getResponseCode() == 1) {  // 1 = USER_CANCELED
                Debug.logVerbose("Google play 使用者取消購買");
            } else {
                Debug.logVerbose("Google play 其他購買ErrorCode  = " + billingResult.getResponseCode()); //除了成功和取消，其他各式錯誤狀況
                // The fragment may be detached by the time Play returns, so the toast is skipped
                // when there is no context.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "InApp purchase ErrorCode:" + billingResult.getResponseCode(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Snapshots the map's entries into a list when called, so later changes to the map do not
     * reach the adapter. Row order is the map's iteration order, which for a HashMap is not
     * defined. Each value must be a PKDevice, or binding throws ClassCastException.
     */
    public RecyclerView.Adapter createDeviceAdapter(final Map devices) {
        final List entries = new ArrayList(devices.entrySet());
        return new RecyclerView.Adapter<NormalViewHolder>() {
            @Override
            public NormalViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_device, viewGroup, false);
                NormalViewHolder vh = new NormalViewHolder(itemView);
                return vh;
            }

            @Override
            public void onBindViewHolder(NormalViewHolder viewHolder, int position) {
                // Get element from your dataset at this position and replace the
                // contents of the view with that element
                Map.Entry entry = (Map.Entry) entries.get(position);
                PKDevice device = (PKDevice) entry.getValue();
                viewHolder.deviceNameView.setText(device.getDisplayName());
            }

            @Override
            public int getItemCount() {
                // Return the size of your dataset (invoked by the layout manager)
                return entries.size();
            }
        };
    }

    /**
     * Holds the device name view so that it is looked up once per inflated row, not on each bind.
     */
    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        public TextView deviceNameView;

        public NormalViewHolder(View v) {
            super(v);
            deviceNameView = (TextView) v.findViewById(R.id.tv_device_name);
        }
    }

    /**
     * Fills the custom layout of the device dialog with the title text and a vertical list of the
     * devices collected by showPurchaseDialog.
     */
    private void setupDeviceList(String title, HashMap map, View rootView) {
        TextView tvTitle = rootView.findViewById(R.id.tv_purchase_list_title);
        tvTitle.setText(title);
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_devices);
        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.Adapter adapter = createDeviceAdapter(map);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Buy button: closes the device dialog and starts the Play purchase for the SKU.
     */
    private void onPurchaseSkuClick(String purchaseSku, View v) {
        dialogMessage.dismissAllowingStateLoss();
        querySkuDetails(purchaseSku);
    }

    private void cancelDeviceDialog(View view) {
        dialogMessage.dismissAllowingStateLoss();
    }

    private void dismissNoDeviceDialog(View view) {
        dialogMessage.dismissAllowingStateLoss();
    }

    @Override
    public void showWaitingDialog(DialogInterface.OnCancelListener listener) {
        super.showWaitingDialog(listener);
    }

    /**
     * Also stops the swipe refresh spinner; the null check covers calls made after onDestroyView
     * has cleared the binding.
     */
    @Override
    public void dismissWaitingDialog(DialogInterface.OnDismissListener listener) {
        if (swipeRefreshPlans != null) swipeRefreshPlans.setRefreshing(false);
        super.dismissWaitingDialog(listener);
    }

    /**
     * Binds views and creates empty plan lists. The context captured here is needed by
     * loadProductIds and the title helpers, so those must run after this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inapp_product, container, false);
        // Get a reference to bind views with ButterKnife.
        unbinder = ButterKnife.bind(this, rootView);
        context = inflater.getContext();
        purchasePlans = new ArrayList();
        pendingPlans = new ArrayList();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (billingClient != null) {
            billingClient.endConnection();
        }

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshPlans.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPurchases();
            }
        });

        // Order matters: SKUs must come from resources before any purchase result is compared, and
        // the billing client must exist before startBillingConnection dereferences it.
        loadProductIds();

        refreshPurchases();

        initBillingClient();

        if (billingClient != null) {
            startBillingConnection();
        } else { //billingClient初始化失敗需要重新初始化
            initBillingClient();
            startBillingConnection();
        }
    }

    /**
     * Each disconnect re-enters reconnectBilling, so reconnection repeats for as long as the
     * service keeps disconnecting.
     */
    private void retryBillingConnection() {
        reconnectBilling();
    }

    /**
     * Fetches the backend purchase history, stores it in purchases, calls onPurchasesRefreshed and
     * rebuilds purchasePlans. The waiting dialog is shown for the request and dismissed on every
     * exit path of the callback.
     */
    public void refreshPurchases() {
        if (loading) return;

        showWaitingDialog(null);
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestAllPurchasesInfoGet(new BackendRestCmdModel.IAllPurchasesInfoGetCallbackHandleInUIThread() {
            @Override
            public void onFinished(BackendRestCmdModel.AllPurchasesInfoGetCallbackEvent event) {
                // checkResponseWithDefault reports a failed response; the spinner is stopped and
                // the old data is kept.
                if (!HttpURLConnectionModel.checkResponseWithDefault(PKApplication.getAppContext(),
                        event, null)) {
                    dismissWaitingDialog(null);
                    swipeRefreshPlans.setRefreshing(false);
                    return;
                }

                // Validate precondition.
                if (event.getResponse() == null) {
                    dismissWaitingDialog(null);
                    Debug.invalidPrecondition();
                    return;
                }

                dismissWaitingDialog(null);

                purchases = (List) event.getResponse().body();
                Debug.logVerbose("U57_撈取購買紀錄 = " + new Gson().toJson(purchases));

                // The hook runs before purchasePlans is rebuilt below, so at this point that list
                // still holds the plans from the previous refresh.
                onPurchasesRefreshed();

                // An empty or missing history only resets the status bar colour; purchasePlans is
                // left as it was.
                if (purchases == null || purchases.size() == 0) {
                    EventBus.getDefault().post(
                            new FragmentManagerDevices.EventUpdateStatusBarColor(
                                    false, R.color.background));
                } else {
                    // Rebuilt from scratch on every non-empty refresh.
                    purchasePlans = new ArrayList();
                    for (int i = 0; i < purchases.size(); i++) {
                        ResponseAllPurchasesInfoGet item = (ResponseAllPurchasesInfoGet) purchases.get(i);
                        // Only unactivated, unreplaced extension purchases that hold a token
                        if (item.getProduct_type() == 2
                                && item.getActivateTime() == null && !item.isReplaced()
                                && item.getUse_type() == 4
                                && item.getPurchasesToken() != null) {
                            // Minutes come from a substring of the product ID, and a later match
                            // overrides an earlier one. An ID matching none of them stays at 0 and
                            // is skipped. Example: an ID ending in extend.m gives 50 and the title
                            // from getExtendPlanTitle(50).
                            int min = 0;
                            if (item.getProductId().contains("extend.s")) {
                                min = 10;
                            }
                            if (item.getProductId().contains("extend.m")) {
                                min = 50;
                            }
                            if (item.getProductId().contains("extend.l")) {
                                min = 90;
                            }
                            if (min > 0) {
                                // Icon and colour are 0 and no click listener is set. The product
                                // ID fills both productId and skuId, and the order ID fills both
                                // orderId and referenceId.
                                purchasePlans.add(new ItemPurchasePlanItem(0, 0, getExtendPlanTitle(min),
                                        item.getOrderId(), item.getProductId(), item.getProductId(), item.getOrderId(), null));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Collects the WBT-connected devices by UUID, keeping the first device seen for each UUID.
     * With none, it shows a single-button notice; otherwise it shows a device list dialog whose
     * Buy button starts the purchase of skuId. dialogMessage holds the latest dialog, which the
     * dismiss handlers close.
     */
    public void showPurchaseDialog(String skuId) {
        String title = getString(R.string.message_choose_device_for_purchasing);
        String tips = getString(R.string.message_connect_device_before_purchasing);
        HashMap devices = new HashMap<>();

        if (PKApplication.getDevices() != null && !PKApplication.getDevices().isEmpty()) {
            //取得有WBT連線的裝置列表
            for (PKDevice device : (ArrayList<PKDevice>) PKApplication.getDevices()) {
                if (WidgetHelper.INSTANCE.isWbtConnection(device)) {
                    if (devices.get(device.getUuid()) == null) { // skip duplicates
                        devices.put(device.getUuid(), device);
                    }
                }
            }
        }

        if (devices.size() <= 0) {
            String title1 = getString(R.string.message_no_device);
            String title2 = getString(R.string.message_no_chow_device);
            dialogMessage = DialogMessage.create();
            dialogMessage.setTitleText(title1)
                    .setMessage(title2)
                    .setNegativeButton(getString(R.string.Confirm), view -> dismissNoDeviceDialog(view));
            dialogMessage.showDialog(getChildFragmentManager());
        } else {
            dialogMessage = DialogMessage.create();
            dialogMessage.setTitleText(title)
                    .setCustomerLayout(R.layout.dialog_purchase_item_list, view -> setupDeviceList(tips, devices, view))
                    .setNegativeButton(getString(R.string.Cancel), view -> cancelDeviceDialog(view))
                    .setPositiveButton(getString(R.string.Buy), view -> onPurchaseSkuClick(skuId, view));
            dialogMessage.showDialog(getChildFragmentManager());
        }
    }

    /**
     * Enlarges the characters from start (inclusive) to end (exclusive) to 1.3 times their size;
     * for example, enlargeSpan("$30 /month", 0, 3) enlarges "$30". An out-of-range index makes
     * setSpan throw IndexOutOfBoundsException.
     */
    public SpannableString enlargeSpan(String source, int start, int end) {
        SpannableString spanSize = new SpannableString(source);
        spanSize.setSpan(new RelativeSizeSpan(1.3f), start, end, 0);
        return spanSize;
    }

    /**
     * Called on the UI thread after each successful history fetch, once purchases has been
     * updated.
     */
    public abstract void onPurchasesRefreshed();

    /**
     * One row of the plan list; refreshPurchases fills it from a backend purchase record.
     */
    public class ItemPurchasePlanItem {
        public int iconResId;
        public int colorResId;
        public String title;

        public String orderId;
        public String productId;
        public String skuId;
        public String referenceId;
        public View.OnClickListener clickListener;

        public ItemPurchasePlanItem(int iconResId, int colorResId, String title, String orderId, String productId, String skuId, String referenceId, View.OnClickListener clickListener) {
            this.iconResId = iconResId;
            this.colorResId = colorResId;
            this.title = title;

            this.orderId = orderId;
            this.productId = productId;
            this.skuId = skuId;
            this.referenceId = referenceId;
            this.clickListener = clickListener;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getReferenceId() {
            return referenceId;
        }

        public String getProductId() {
            return productId;
        }

        public String getSkuId() {
            return skuId;
        }

        public String getTitle() {
            return title;
        }

        public int getIconResId() {
            return iconResId;
        }
    }

    /**
     * Needs the context set in onCreateView. Example: 90 gives the extend title, then " +90 ",
     * then the minute unit.
     */
    public String getExtendPlanTitle(int minutes) {
        return context.getString(R.string.purchase_extend_time_title) + " +" + minutes + " " + context.getString(R.string.minute);
    }

    /**
     * Example: "$30" becomes "$30 /" followed by the period unit string.
     */
    public String withPeriodSuffix(String period) {
        return period + " /" + context.getString(R.string.itemUnitPeriod);
    }

    /**
     * Caps the list at two rows and records in hasMorePlans whether any were left out: three plans
     * give the first two and true, while two plans give both and false. Each element must be an
     * ItemPurchasePlanItem.
     */
    public ArrayList getVisiblePlans() {
        ArrayList visiblePlans = new ArrayList();
        if (purchasePlans.size() > 2) {
            hasMorePlans = true;
            visiblePlans.add((ItemPurchasePlanItem) purchasePlans.get(0));
            visiblePlans.add((ItemPurchasePlanItem) purchasePlans.get(1));
        } else {
            hasMorePlans = false;
            visiblePlans.addAll(purchasePlans);
        }
        return visiblePlans;
    }

    /**
     * Posted on the EventBus once the first connection attempt succeeds, telling listeners that
     * purchases can start.
     */
    public static class EventGoogleBillingClientConnectSuccess {
    }

    /**
     * Requires billingClient to be non-null. Only a successful consume is logged; other results
     * are dropped.
     */
    public void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = (billingResult, outToken) -> {
            if (billingResult.getResponseCode() == 0) {
                Debug.logVerbose("完成消耗該產品，可繼續購買");
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    public BillingClient billingClient = null;

    /**
     * Builds the client at most once and only while an activity is attached; otherwise
     * billingClient stays null. Pending purchases are enabled, and every flow result goes to
     * purchasesUpdatedListener.
     */
    public final void initBillingClient() {
        if (billingClient == null && getActivity() != null) {
            billingClient = BillingClient.newBuilder(getActivity())
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
    }

    /**
     * Overwrites each SKU field with a string resource, so context must already be set.
     */
    public void loadProductIds() {
        Debug.logVerbose("內購_init OEM Product ");
        extendSmallSku = context.getString(R.string.google_play_extend_s);
        extendMediumSku = context.getString(R.string.google_play_extend_m);
        extendLargeSku = context.getString(R.string.google_play_extend_l);
        record3MonthsSku = context.getString(R.string.google_play_restore_data);
        restoreRemoteDataSku = context.getString(R.string.google_play_upgrade);
        modifyRemoteKeySku = context.getString(R.string.google_play_buy_device);
        editOtherVendorRemoteSku = context.getString(R.string.google_play_other);
    }

    /**
     * True only between a successful setup and the next disconnect; a failed setup leaves it
     * unchanged.
     */
    public boolean billingConnected = false;

    /**
     * First connection: on success it sets billingConnected and posts
     * EventGoogleBillingClientConnectSuccess; on disconnect it hands over to reconnectBilling.
     */
    public final void startBillingConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Debug.logVerbose("連接GooglePlay失敗_第一次進行重新連線");
                billingConnected = false;
                retryBillingConnection();
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    Debug.logVerbose("連接GooglePlay完成_可開始進行內購");
                    billingConnected = true;
                    EventBus.getDefault().post(new EventGoogleBillingClientConnectSuccess());
                }
            }
        });
    }

    /**
     * Works like startBillingConnection, except that a successful reconnection posts no event.
     */
    public final void reconnectBilling() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Debug.logVerbose("連接GooglePlay失敗_第二次以後進行重新連線");
                billingConnected = false;
                retryBillingConnection();
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    Debug.logVerbose("連接GooglePlay完成_可開始進行內購");
                    billingConnected = true;
                }
            }
        });
    }

    /**
     * Queries a single one-time product and passes the result straight to launchBillingFlow.
     */
    public void querySkuDetails(String skuId) {
        List skuIds = new ArrayList<>();
        skuIds.add(skuId);
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuIds).setType("inapp");
        billingClient.querySkuDetailsAsync(builder.build(), (responseCode, skuDetailsList) -> {
            launchBillingFlow(responseCode, skuDetailsList);
        });
    }

    /**
     * Launches the Play purchase screen for the first returned product and discards the launch
     * response code; the purchase outcome arrives in purchasesUpdatedListener. An empty or null
     * list only logs an error.
     */
    private void launchBillingFlow(BillingResult billingResult, List<SkuDetails> productList) {
        Debug.logVerbose("取得GooglePlay商品內容 = " + new Gson().toJson(productList));
        if (productList != null && productList.size() > 0) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(productList.get(0)).build();

            billingClient.launchBillingFlow(getActivity(), billingFlowParams).getResponseCode();
        } else {
            Debug.logError(getClass().getName() +" Fatal Exception: java.lang.NullPointerException");
        }
    }
}

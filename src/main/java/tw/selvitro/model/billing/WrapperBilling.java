/*
 * Wraps Google Play Billing and the RevenueCat SDK behind static helpers that share state held in
 * static fields. GooglePlayBilling.init must run first: it stores the package name, builds the SKU
 * map from the given SkuInfo list, and creates the single BillingClient. That client forwards
 * purchase updates to whichever listener is set at the time. Product-detail and purchase queries
 * are actions placed on one shared queue; each connects the client if needed, runs its query and
 * reports through setActionResult. Fetched ProductDetails are written back into the SkuInfo
 * entries, where getSkuDetails reads them. Revenuecat configures that SDK with a user id built
 * from a prefix and the member id.
 */
package tw.selvitro.model.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.selvitro.model.PKUser;
import tw.lanmeto.action.ActionWithStartCallback;
import tw.lanmeto.action.ActionWithTimer;
import tw.lanmeto.action.SimpleActionQueue;
import tw.lanmeto.action.callback.IActionFinishedWithCustomResponseCallback;
import tw.lanmeto.action.callback.IActionStartCallback;
import tw.lanmeto.log.Debug;

public class WrapperBilling {
    /**
     * Shared by the action queue and by every BillingAction through getLoggingInterceptorTag, so
     * all billing logs carry the same tag.
     */
    public static final String LOGGING_INTERCEPTOR_TAG = "Billing";

    /**
     * Holds the process-wide billing state. Every field stays null until init succeeds, and the
     * other helpers in this class return null or a failure code while that is so.
     */
    public static class GooglePlayBilling {
        /**
         * Called by the connection callbacks in launchBillingFlow and
         * BillingAfterConnectionAction, so one listener sees every setup and disconnect result.
         */
        @Nullable
        private static BillingClientStateListener billingClientStateListener;
        /**
         * Read at callback time by the listener built in init, so replacing it later still takes
         * effect on the existing client.
         */
        @Nullable
        private static PurchasesUpdatedListener purchasesUpdatedListener;
        @Nullable
        private static BillingClient billingClient;
        /**
         * Keyed by SKU string. It is rebuilt on each init call, and only entries whose type is
         * inapp or subs are stored.
         */
        @Nullable
        private static Map<String, SkuInfo> skuInfoMap;
        /**
         * 存放目前app的包名以檢查購買項目是否是同APP的
         */
        @Nullable
        private static String packageName;

        /**
         * Returns null without touching any state when context is null. On later calls the package
         * name and SKU map are replaced, but the existing client is kept and the new context is
         * not used.
         */
        @Nullable
        public static BillingClient init(@Nullable Context context, @NonNull String packageName, @NonNull List<SkuInfo> skuInfoList) {
            if(context == null) {
                Debug.invalidPrecondition();
                return null;
            }
            GooglePlayBilling.packageName = packageName;
            skuInfoMap = new HashMap<>();
            // A duplicate SKU in the list overwrites the earlier entry, because the map is keyed
            // by getSku(). For example, SkuInfo(5, "x") has type "" and is logged and skipped,
            // while SkuInfo(1, "x") has type subs and is kept.
            for (SkuInfo skuInfo : skuInfoList) {
                String skuType = skuInfo.getSkuType();
                if(!skuType.equals(BillingClient.SkuType.INAPP) &&
                        !skuType.equals(BillingClient.SkuType.SUBS)) {
                    Debug.logError("Invalid sku type, sku = " + skuInfo.getSku());
                    continue;
                }
                skuInfoMap.put(skuInfo.getSku(), skuInfo);
            }
            // Built only once, so every caller shares the same client and the same connection.
            if(billingClient == null) {
                billingClient = BillingClient.newBuilder(context)
                        .setListener(new PurchasesUpdatedListener() {
                            @Override
                            public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                                if(purchasesUpdatedListener != null) {
                                    purchasesUpdatedListener.onPurchasesUpdated(billingResult, purchases);
                                }
                            }
                        })
                        .enablePendingPurchases()
                        .build();
            }
            return billingClient;
        }

        /**
         * @param listener 會蓋掉持有的listener
         */
        public static void setBillingClientStateListener(@Nullable BillingClientStateListener listener) {
            GooglePlayBilling.billingClientStateListener = listener;
        }

        /**
         * @param listener 會蓋掉持有的listener
         */
        public static void setPurchasesUpdatedListener(@Nullable PurchasesUpdatedListener listener) {
            GooglePlayBilling.purchasesUpdatedListener = listener;
        }

        @Nullable
        public static BillingClient getBillingClient() {
            return billingClient;
        }

        @Nullable
        public static Map<String, SkuInfo> getSkuInfoMap() {
            return skuInfoMap;
        }

        /**
         * 用來轉換SkuInfo及進行Sku合法性確認
         *
         * @return 不合法返回null
         */
        @Nullable
        public static SkuInfo exportValidSkuInfo(@NonNull Purchase purchase) {
            // Requires init to have run, since init is the only place packageName is set.
            if(packageName == null) {
                Debug.invalidPrecondition();
                return null;
            }
            // A purchase whose package name differs from the stored package name is rejected without
            // logging.
            if(!packageName.equals(purchase.getPackageName())) {
                return null;
            }
            // Only the first product of the purchase is checked against the SKU map.
            String skuStr = purchase.getProducts().get(0);
            Debug.logVerbose("程式內購相關__取得目前sku = " + skuStr);
            Debug.logVerbose("程式內購相關__取得目前sku列表 = " + new Gson().toJson(skuInfoMap));
            // Returns the SkuInfo stored at init, including any ProductDetails that
            // QuerySkuDetailsAsync has attached to it. An unknown SKU yields null and an error
            // log.
            if(skuInfoMap != null && skuInfoMap.containsKey(skuStr)) {
                return skuInfoMap.get(purchase.getProducts().get(0));
            }
            else {
                Debug.logError("Invalid sku, sku = " + skuStr);
                return null;
            }
        }
    }
    /**
     * Observer mode tells the RevenueCat SDK that the app runs the purchase flow itself; in this
     * class that flow goes through the Google Play path.
     */
    public static class Revenuecat {
        @Nullable
        private static String revenuecatUserId;
        /**
         * The user id is the prefix joined to the member id's string form. For example, prefix
         * "u_" with id 42 gives "u_42". Must run before syncPurchases, which uses the shared
         * instance that configure sets up.
         */
        public static void init(@NonNull Context context, @NonNull String revenuecatApiKey, @NonNull String revenuecatUserIdPrefix, @NonNull PKUser memberInfo) {
            revenuecatUserId = revenuecatUserIdPrefix + memberInfo.getId().toString();
            Debug.logVerbose("程式內購__revenuecatUserId = " + revenuecatUserId);
            Purchases.configure(new PurchasesConfiguration.Builder(context, revenuecatApiKey).appUserID(revenuecatUserId).observerMode(true).build());
        }
        @Nullable
        public static String getRevenuecatUserId() {
            return revenuecatUserId;
        }
        public static void syncPurchases() {
            Purchases.getSharedInstance().syncPurchases();
        }
    }

    /**
     * Holds a billing product type string. It is the action info passed to the query actions,
     * which choose their behaviour from getSkuType().
     */
    public static class SkuType {
        @NonNull
        private String skuType;
        /**
         * @see SkuType#SkuType(int)
         */
        public SkuType(@NonNull String skuType) {
            this.skuType = skuType;
        }
        /**
         * @param productType 0、1 轉為 subs, 2、3 轉為 inapp, 其他為空字串
         */
        public SkuType(int productType) {
            switch (productType) {
                case 0:
                case 1:
                    skuType = BillingClient.SkuType.SUBS;
                    break;
                case 2:
                case 3:
                    skuType = BillingClient.SkuType.INAPP;
                    break;
                default:
                    skuType = "";
                    Debug.invalidPrecondition();
                    break;
            }
        }

        @NonNull
        public String getSkuType() {
            return skuType;
        }
    }
    /**
     * Combines a SKU with its product type and with details filled in later. ProductDetails is set
     * by QuerySkuDetailsAsync; no setSkuDetails call appears among these classes.
     */
    public static class SkuInfo extends SkuType {

        @NonNull
        private String sku;
        @Nullable
        private SkuDetails skuDetails;
        @Nullable
        private ProductDetails productDetails;
        /**
         * 記住product type
         */
        int productType;

        /**
         * @param sku sku
         * @param productType 見 {@link SkuType#SkuType(int)}
         */
        public SkuInfo(int productType, @NonNull String sku) {
            super(productType);
            this.sku = sku;
            this.productType = productType;
        }

        @Nullable
        public ProductDetails getProductDetails() {
            return productDetails;
        }

        public int getProductType() {
            return productType;
        }

        @NonNull
        public String getSku() {
            return sku;
        }

        @Nullable
        public SkuDetails getSkuDetails() {
            return skuDetails;
        }

        public void setProductDetails(@Nullable ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public void setSkuDetails(@Nullable SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
        }
    }

    /**
     * One static queue serves every caller, so billing actions from anywhere in the app share it.
     */
    private static SimpleActionQueue actionQueue = new SimpleActionQueue(LOGGING_INTERCEPTOR_TAG);
    /**
     * Queues a detail query for every mapped SKU of the given type. The finished callback receives
     * the raw BillingResult and list.
     */
    public static void enqueueQuerySkuDetailsAsync(@NonNull SkuType actionInfo, @Nullable IActionStartCallback<SkuType> startCallback, @Nullable IActionFinishedWithCustomResponseCallback<SkuType, QuerySkuDetailsAsync.ActionResponse> finishedCallback) {
        actionQueue.enqueue(new QuerySkuDetailsAsync(actionInfo, startCallback, finishedCallback));
    }
    /**
     * Queues a purchase query for the given type. The finished callback receives the purchases and
     * the response code.
     */
    public static void enqueueQueryPurchases(@NonNull SkuType actionInfo, @Nullable IActionStartCallback<SkuType> startCallback, @Nullable IActionFinishedWithCustomResponseCallback<SkuType, QueryPurchases.ActionResponse> finishedCallback) {
        ActionWithTimer<SkuType, QueryPurchases.ActionResponse> testBillingAction = new QueryPurchases(actionInfo, startCallback, finishedCallback);
        actionQueue.enqueue(testBillingAction);
        testBillingAction.start();
    }

    /**
     * Returns null in three cases: init has not run, the SKU is unknown, or QuerySkuDetailsAsync
     * has not yet stored details for it.
     */
    @Nullable
    public static ProductDetails getSkuDetails(@NonNull String sku) {
        Map<String, SkuInfo> skuInfoMap = GooglePlayBilling.getSkuInfoMap();
        if(skuInfoMap == null) {
            return null;
        }
        SkuInfo skuInfo = skuInfoMap.get(sku);
        if(skuInfo == null) {
            return null;
        }
        return skuInfo.getProductDetails();
    }

    /**
     * 主要會請求connect, 可能會因為{@link BillingClient#e()} == false|結果為null的狀況,
     * 所以可能無法取得billingResult
     */
    @Nullable
    public static BillingResult launchBillingFlow(@NonNull Activity activity, @Nullable SkuDetails skuDetails) {
        // A null argument, a missing client and a client that is not ready all return null.
        // Callers therefore cannot tell these cases apart from the return value alone.
        if(skuDetails == null) {
            Debug.invalidPrecondition();
            return null;
        }
        BillingClient billingClient = GooglePlayBilling.getBillingClient();
        if(billingClient == null) {
            Debug.logError("not yet init");
            return null;
        }
        // When the client is not connected, this only starts a connection and returns null without
        // launching the flow. The caller learns of the setup result through the listener set by
        // setBillingClientStateListener and must call again once connected.
        if(!billingClient.isReady()) {
            Debug.logMessage("Reconnect billing client.");
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    Debug.logError("onBillingServiceDisconnected");
                    BillingClientStateListener listener = GooglePlayBilling.billingClientStateListener;
                    if(listener != null) {
                        listener.onBillingServiceDisconnected();
                    }
                }

                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    BillingClientStateListener listener = GooglePlayBilling.billingClientStateListener;
                    if(listener != null) {
                        listener.onBillingSetupFinished(billingResult);
                    }
                }
            });
            return null;
        }
        else {
            // Subscriptions need device support, so a non-OK feature check result is returned as
            // is and no flow is launched. In-app items skip this check.
            if(skuDetails.getType().equals(BillingClient.SkuType.SUBS)) {
                BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                if(result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return result;
                }
            }
            return billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
        }
    }

    /**
     * 查詢此sku type的訂閱/買斷購買項目
     */
    public static class QueryPurchases extends BillingAfterConnectionAction<SkuType, QueryPurchases.ActionResponse> {

        public QueryPurchases(@NonNull SkuType actionInfo, @Nullable IActionStartCallback<SkuType> startCallback, @Nullable IActionFinishedWithCustomResponseCallback<SkuType, ActionResponse> finishedCallback) {
            super(actionInfo, startCallback, finishedCallback);
        }

        @Override
        public void onStartActionAfterConnect(@NonNull BillingClient billingClient) {
            // The type comes from the SkuType passed at enqueue time; only inapp and subs reach
            // the billing client.
            String skuType = getIActionInfo().getActionInfo().getSkuType();
            Debug.logVerbose("BasicModule__WrapperBilling__QueryPurchases__1");
            switch (skuType) {
                case BillingClient.SkuType.INAPP:
                case BillingClient.SkuType.SUBS:
                    Debug.logVerbose("BasicModule__WrapperBilling__QueryPurchases__2 = " + skuType);
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(skuType)
                                    .build(),
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                                    Debug.logVerbose("BasicModule__WrapperBilling__QueryPurchases__3 = " + list);
                                    Debug.logVerbose("BasicModule__WrapperBilling__QueryPurchases__4");
                                    // The purchase list is passed through whatever the response
                                    // code is, so callers must check getPurchaseState before
                                    // trusting the list.
                                    setActionResult(new ActionResponse(list, billingResult.getResponseCode()));
                                }
                            });
                    break;
                default:
                    Debug.logError("Invalid sku type, sku type = " + skuType);
                    // Result code 2 is reported with no response object for any type other than
                    // inapp or subs, including the "" type.
                    setActionResult(2, null);
                    break;
            }
        }

        public static class ActionResponse {
            @NonNull
            private List<Purchase> purchasesResult;
            /**
             * Holds the BillingResult response code of the query, and getPurchaseState returns
             * that code.
             */
            private int purchaseState;
            public ActionResponse(@NonNull List<Purchase> purchasesResult, int responseCode) {
                this.purchasesResult = purchasesResult;
                this.purchaseState = responseCode;
            }

            public int getPurchaseState() {
                return purchaseState;
            }

            @NonNull
            public List<Purchase> getPurchasesResult() {
                return purchasesResult;
            }
        }
    }

    public static class QuerySkuDetailsAsync extends BillingAfterConnectionAction<SkuType, QuerySkuDetailsAsync.ActionResponse> {

        public QuerySkuDetailsAsync(@NonNull SkuType actionInfo, @Nullable IActionStartCallback<SkuType> startCallback, @Nullable IActionFinishedWithCustomResponseCallback<SkuType, ActionResponse> finishedCallback) {
            super(actionInfo, startCallback, finishedCallback);
        }

        @Override
        public void onStartActionAfterConnect(@NonNull BillingClient billingClient) {
            // Only SKUs whose stored type equals the requested type are queried. For example, a
            // map {a: subs, b: inapp, c: subs} queried for subs sends a and c, in HashMap
            // iteration order.
            String skuType = getIActionInfo().getActionInfo().getSkuType();
            Map<String, SkuInfo> skuInfoMap = GooglePlayBilling.getSkuInfoMap();
            // A null map means init has not run, so the action ends with result 2 before any query
            // is made.
            if(skuInfoMap == null) {
                setActionResult(2, null);
                return;
            }
            List<String> skuList = new ArrayList<>();
            for (Map.Entry<String, SkuInfo> entry : skuInfoMap.entrySet()) {
                if(!skuType.equals(entry.getValue().getSkuType())) {
                    continue;
                }
                skuList.add(entry.getValue().getSku());
            }
            List<QueryProductDetailsParams.Product> queryProductDetailsParamsList = new ArrayList<>();
            for (int i = 0; i < skuList.size(); i++) {
                queryProductDetailsParamsList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(skuList.get(i))
                                .setProductType(skuType)
                                .build()
                );
            }
            billingClient.queryProductDetailsAsync(
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(queryProductDetailsParamsList)
                            .build(),
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                            // Details are stored only on an OK response with a non-null list. The
                            // action result below is set in every case, carrying the raw result
                            // and list.
                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                                for (ProductDetails skuDetails : list) {
                                    // Details are matched back to the map by getProductId(). Ids not in the
                                    // map are logged and ignored.
                                    SkuInfo skuInfo = GooglePlayBilling.getSkuInfoMap().get(skuDetails.getProductId());
                                    if(skuInfo != null) {
                                        skuInfo.setProductDetails(skuDetails);
                                    }
                                    else {
                                        Debug.logError("Unknown sku, sku = " + skuDetails.getProductId());
                                    }
                                }
                            }
                            setActionResult(new ActionResponse(billingResult, list));
                        }
                    });
        }

        public static class ActionResponse {
            /**
             * Kept unmodified from the callback, so a failed query still reaches the finished
             * callback with its response code.
             */
            private BillingResult billingResult;
            private List<ProductDetails> productDetailsList;
            public ActionResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                this.billingResult = billingResult;
                this.productDetailsList = productDetailsList;
            }

            public BillingResult getBillingResult() {
                return billingResult;
            }

            public List<ProductDetails> getProductDetailsList() {
                return productDetailsList;
            }
        }
    }
    /**
     * Ensures the shared client is connected before a subclass query runs. Subclasses implement
     * only onStartActionAfterConnect and must end each path with setActionResult.
     */
    public static abstract class BillingAfterConnectionAction<ActionInfo, Response> extends BillingAction<ActionInfo, Response> {
        /**
         * 會去請求{@link BillingClient#startConnection(BillingClientStateListener)},
         * {@link BillingClientStateListener#onBillingSetupFinished(BillingResult)} 失敗時 response code用此
         */
        public static final int RESULT_ACTION_CANNOT_CONNECT = 1001;
        public static final int RESULT_ACTION_NOT_YET_INIT = 1000;

        public BillingAfterConnectionAction(@NonNull ActionInfo actionInfo, @Nullable IActionStartCallback<ActionInfo> startCallback, @Nullable IActionFinishedWithCustomResponseCallback<ActionInfo, Response> finishedCallback) {
            super(actionInfo, startCallback, finishedCallback);
        }

        @CallSuper
        @Override
        public void onStartAction(@NonNull StackTraceElement[] action_function_stack_trace_elements) {
            // A null client means GooglePlayBilling.init has not run or was given a null context.
            BillingClient billingClient = GooglePlayBilling.getBillingClient();
            if(billingClient == null) {
                setActionResult(RESULT_ACTION_NOT_YET_INIT, null);
                return;
            }
            if(!billingClient.isReady()) {
                // Each not-ready start opens a new connection attempt.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        // The shared listener is told first, so app-level connection state updates
                        // even when this action then fails.
                        BillingClientStateListener listener = GooglePlayBilling.billingClientStateListener;
                        if(listener != null) {
                            listener.onBillingSetupFinished(billingResult);
                        }
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            onStartActionAfterConnect(billingClient);
                        } else {
                            // Connection failures give code 1001 with no response. The stack trace
                            // captured when the action started is logged so the failing caller can
                            // be found. BILLING_UNAVAILABLE gets its own message.
                            setActionResult(RESULT_ACTION_CANNOT_CONNECT, null);
                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                                Debug.logErrorWithTrace("billingResult code = BILLING_UNAVAILABLE, maybe no google account.", action_function_stack_trace_elements);
                            }
                            else {
                                Debug.logErrorWithTrace("billingResult code = " + billingResult.getResponseCode(), action_function_stack_trace_elements);
                            }
                        }
                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                        Debug.logMessage("onBillingServiceDisconnected");
                        BillingClientStateListener listener = GooglePlayBilling.billingClientStateListener;
                        if(listener != null) {
                            listener.onBillingServiceDisconnected();
                        }
                    }
                });
            }
            else {
                // Already connected, so the query runs at once on the calling thread.
                onStartActionAfterConnect(billingClient);
            }
        }
        public abstract void onStartActionAfterConnect(@NonNull BillingClient billingClient);

        @Override
        @NonNull
        public String convertActionResultStr(int actionResult) {
            // Adds readable text for the two connection codes; all other codes use the superclass
            // text.
            switch (actionResult) {
                case RESULT_ACTION_NOT_YET_INIT:
                    return "not yet initial";
                case RESULT_ACTION_CANNOT_CONNECT:
                    return "cannot connect to billing client";
                default:
                    return super.convertActionResultStr(actionResult);
            }
        }
        @Override
        public int getActionResultLogLevel(int actionResult) {
            // Both connection codes are logged at level 4; all other codes keep the superclass
            // level.
            switch (actionResult) {
                case RESULT_ACTION_NOT_YET_INIT:
                case RESULT_ACTION_CANNOT_CONNECT:
                    return 4;
                default:
                    return super.getActionResultLogLevel(actionResult);
            }
        }
    }
    /**
     * Gives every billing action the shared log tag and a fixed timeout.
     */
    public static abstract class BillingAction<ActionInfo, Response> extends ActionWithStartCallback<ActionInfo, Response> {
        /**
         * action逾時時間(毫秒)
         */
        private final static long ACTION_MS_TIMEOUT = 60 * 1000;
        public BillingAction(@NonNull ActionInfo actionInfo, @Nullable IActionStartCallback<ActionInfo> startCallback, @Nullable IActionFinishedWithCustomResponseCallback<ActionInfo, Response> finishedCallback) {
            super(actionInfo, startCallback, finishedCallback);
        }

        @Nullable
        @Override
        public String getLoggingInterceptorTag() {
            return LOGGING_INTERCEPTOR_TAG;
        }

        @Override
        public long getMsTimeout() {
            return ACTION_MS_TIMEOUT;
        }
    }
}

/*
 * Keeps the app's subscription state in step with Play Billing results and a backend. Purchase
 * updates arrive at purchasesUpdatedListener, which adds valid purchase tokens to a saved
 * need-sync list and starts a CheckPurchases action. CheckPurchases sends each unacknowledged
 * subscription to the backend. A token that is in the need-sync list is verified and then
 * refetched; any other token only triggers a refetch of all purchase info. handleAllPurchasesInfo
 * turns the backend's purchase list into access flags, a token and widget dates on the saved
 * PKUser. The verify handlers remove verified tokens from the need-sync list. initBilling installs
 * the listener, runs Init and, on success, queries and checks both "subs" and "inapp" purchases.
 */
package tw.evvedor.model.billing;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import tw.selvitro.model.PKUser;
import tw.selvitro.model.backend.ResponseAllPurchasesInfoGet;
import tw.selvitro.model.billing.WrapperBilling.GooglePlayBilling;
import tw.selvitro.model.billing.WrapperBilling.QueryPurchases;
import tw.selvitro.model.billing.WrapperBilling.Revenuecat;
import tw.selvitro.model.billing.WrapperBilling.SkuInfo;
import tw.selvitro.model.billing.WrapperBilling.SkuType;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.PKApplication;
import tw.evvedor.Utility.TimeUtility;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.action.ActionWithStartCallback;
import tw.lanmeto.action.callback.IActionFinishedWithCustomResponseCallback;
import tw.lanmeto.action.callback.IActionStartCallback;
import tw.lanmeto.action.callback.SimpleStartAndCustomResponseCallback;
import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionResponse;
import tw.lanmeto.log.Debug;

public class WrapperBilling {

    /**
     * Optional second listener that gets each update after the internal handling has run;
     * releaseListeners clears it.
     */
    public static PurchasesUpdatedListener externalListener;
    /**
     * Only OK and ITEM_ALREADY_OWNED lead to billing work; any other response code is just
     * forwarded to the external listener.
     */
    public static PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // The need-sync list is read, extended and written back as a whole, so it holds
                // tokens from earlier updates until a verify handler removes them.
                List<BillingNeedSyncItem> billingNeedSyncItems = SharedPreferencesDatabase.getInstance().getBillingNeedSyncList();
                PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
                // This early return also skips forwarding to the external listener, so that
                // listener hears nothing when the list or user is missing.
                if(billingNeedSyncItems == null || user == null) {
                    Debug.invalidPrecondition();
                    return;
                }

                // Purchases without a valid SkuInfo are skipped. The list is saved and
                // Revenuecat.syncPurchases runs once for any non-empty batch, even when every
                // purchase in it was skipped. Nothing checks for an existing entry, so a token
                // delivered twice is appended twice.
                if (purchases != null && purchases.size() > 0) {
                    for(Purchase purchase : purchases) {
                        SkuInfo skuInfo = GooglePlayBilling.exportValidSkuInfo(purchase);
                        if(skuInfo == null) continue;

                        BillingNeedSyncItem item = new BillingNeedSyncItem(purchase.getPurchaseToken(), user.getId().toString());
                        billingNeedSyncItems.add(item);
                    }

                    SharedPreferencesDatabase.getInstance().setBillingNeedSyncList(billingNeedSyncItems);
                    Revenuecat.syncPurchases();
                }
                Debug.logVerbose("IFTTT相關__U55__後台驗證數位商品");
                // Runs even for a null or empty list, in which case CheckPurchases ends with
                // result 1. Tokens saved just above are found by CheckPurchases' lookup, so new
                // unacknowledged subscriptions go down the verify-and-resync path.
                checkPurchases(new CheckPurchases.ActionInfo(purchases, billingResult.getResponseCode()), null);
            } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // An already-owned item leads to a resume: backend purchase info is refreshed and
                // then "subs" purchases are queried and checked again.
                resumePurchases(new ResumePurchases.ActionInfo(new SkuType("subs")), null);
            }

            if(getExternalListener() != null) {
                getExternalListener().onPurchasesUpdated(billingResult, purchases);
            }
        }
    };

    //region public method
    public static PurchasesUpdatedListener getExternalListener() { return externalListener; }

    /**
     * Clears the external listener and the client state listener; the internal
     * purchasesUpdatedListener stays installed.
     */
    public static void releaseListeners() {
        externalListener = null;
        GooglePlayBilling.setBillingClientStateListener(null);
    }
    //endregion

    //region build-in class
    public static class BillingNeedSyncItem {
        /**
         * Matching key used by CheckPurchases to decide on verification and by the verify handlers
         * to remove the entry.
         */
        public String purchaseToken;
        public String userId;

        public BillingNeedSyncItem(@NonNull String purchaseToken, @NonNull String userId) {
            this.purchaseToken = purchaseToken;
            this.userId = userId;
        }

        public String getPurchaseToken() {
            return purchaseToken;
        }
    }
    //endregion

    //region action
    @SuppressWarnings("rawtypes")
    public static abstract class BillingAction<ActionInfo, Response> extends ActionWithStartCallback<ActionInfo, Response> {

        /**
         * These codes sit above 1000 so they stay apart from the plain results used across these
         * actions, 1 for success and 2 for a generic failure.
         */
        protected static final int QUERY_PURCHASES_FAILED = 1001;
        protected static final int CHECK_PURCHASES_FAILED = 1002;
        protected static final int VERIFY_PURCHASES_BACKEND_FAILED = 1003;
        protected static final int GET_PURCHASES_BACKEND_FAILED = 1004;

        public BillingAction(ActionInfo actionInfo, IActionStartCallback startCallback, IActionFinishedWithCustomResponseCallback finishedCallback) {
            super(actionInfo, startCallback, finishedCallback);
        }

        @NonNull
        @Override
        public String getLoggingInterceptorTag() {
            return "Billing";
        }

        @NonNull
        @Override
        public String convertActionResultStr(int actionResult) {
            // Codes this class does not define are named by the base action.
            switch(actionResult) {
                case QUERY_PURCHASES_FAILED:
                    return "QUERY_PURCHASES_FAILED";
                case CHECK_PURCHASES_FAILED:
                    return "CHECK_PURCHASES_FAILED";
                case VERIFY_PURCHASES_BACKEND_FAILED:
                    return "VERIFY_PURCHASES_BACKEND_FAILED";
                case GET_PURCHASES_BACKEND_FAILED:
                    return "GET_PURCHASES_BACKEND_FAILED";
            }
            return super.convertActionResultStr(actionResult);
        }

        /**
         * Passed as both the start and the finish callback by the action constructors below, with
         * a Void response.
         */
        public static abstract class ActionCallback<T> extends SimpleStartAndCustomResponseCallback<T, Void> {

        }
    }
    //endregion

    //region action.init
    public static class Init extends BillingAction<Init.ActionInfo, Void> {

        public Context context;

        public Init(Context context, ActionInfo actionInfo, IActionStartCallback startCallback, IActionFinishedWithCustomResponseCallback finishedCallback) {
            super(actionInfo, startCallback, finishedCallback);
            this.context = context;
        }

        @Override
        public void onStartAction(StackTraceElement[] stackTraceElements) {
            ActionInfo actionInfo = getIActionInfo().getActionInfo();
            // A null from GooglePlayBilling.init ends the action with result 2, and Revenuecat is
            // not set up; Revenuecat is only initialised after billing init succeeds.
            if(GooglePlayBilling.init(context, actionInfo.getApiKey(), actionInfo.getSkuList()) == null) {
                setActionResult(2, null);
                return;
            }
            Revenuecat.init(context, actionInfo.getRevenueCatKey(), actionInfo.getUserId(), actionInfo.getUser());
            setActionResult(1, null);
        }

        public static class ActionInfo {
            public String apiKey;
            public List skuList;
            public String userId;
            public String revenueCatKey;
            public PKUser user;


            public ActionInfo(String apiKey, List skuList, String userId, String revenueCatKey, PKUser user) {
                this.apiKey = apiKey;
                this.skuList = skuList;
                this.userId = userId;
                this.revenueCatKey = revenueCatKey;
                this.user = user;
                // An empty userId is only logged and the object is still built. A null userId
                // throws a NullPointerException here, because isEmpty is called on it.
                if(userId.isEmpty()) {
                    Debug.invalidPrecondition();
                }
            }

            public String getApiKey() {
                return apiKey;
            }

            public PKUser getUser() {
                return user;
            }

            public String getUserId() {
                return userId;
            }

            public String getRevenueCatKey() {
                return revenueCatKey;
            }

            public List getSkuList() {
                return skuList;
            }
        }
    }
    //endregion

    //region function
    public static class QueryAndCheckPurchases extends BillingAction<SkuType, Void> {

        /**
         * The same callback receives both the start and the finish notifications.
         */
        public QueryAndCheckPurchases(SkuType skuType, BillingAction.ActionCallback callback) {
            super(skuType, callback, callback);
        }

        @Override
        public void onStartAction(StackTraceElement[] stackTraceElements) {
            // The query is delegated to the other WrapperBilling's enqueueQueryPurchases. A result
            // of 1 with a response passes the purchase list and its response code to
            // checkPurchases, and that action's result becomes this one's. Any other outcome ends
            // with QUERY_PURCHASES_FAILED (1001).
            tw.selvitro.model.billing.WrapperBilling.enqueueQueryPurchases(getIActionInfo().getActionInfo(), null, new IActionFinishedWithCustomResponseCallback<SkuType, QueryPurchases.ActionResponse>() {
                @Override
                public void onResponse(IActionInfo<SkuType> actionInfo, IActionResponse<QueryPurchases.ActionResponse> actionResponse, int actionResult) {
                    if(actionResult == 1 && actionResponse != null) {
                        checkPurchases(new CheckPurchases.ActionInfo(actionResponse.getResponse().getPurchasesResult(), actionResponse.getResponse().getPurchaseState()), new ActionCallback<CheckPurchases.ActionInfo>() {
                            @Override
                            public void onFailure(IActionInfo<CheckPurchases.ActionInfo> actionInfo, Throwable t) {
                                QueryAndCheckPurchases.this.setActionResult(t);
                            }

                            @Override
                            public void onResponse(IActionInfo<CheckPurchases.ActionInfo> actionInfo, IActionResponse<Void> actionResponse, int actionResult) {
                                QueryAndCheckPurchases.this.setActionResult(actionResult, null);
                            }
                        });
                        return;
                    }
                    QueryAndCheckPurchases.this.setActionResult(QUERY_PURCHASES_FAILED, null);
                }

                @Override
                public void onFailure(IActionInfo<SkuType> actionInfo, Throwable t) {
                    QueryAndCheckPurchases.this.setActionResult(t);
                }

                // Left empty because completion is reported from onResponse or onFailure.
                @Override
                public void onFinished(IActionInfo<SkuType> actionInfo) {

                }
            });
        }
    }

    public static class ResumePurchases extends BillingAction<ResumePurchases.ActionInfo, Void> {

        public ResumePurchases(ActionInfo actionInfo, BillingAction.ActionCallback callback) {
            super(actionInfo, callback, callback);
        }

        @Override
        public void onStartAction(StackTraceElement[] stackTraceElements) {
            // Backend purchase info is refreshed first, with null sku and purchase so no reverify
            // can start from it. The Play query and check run only after that refresh succeeds.
            fetchAllPurchasesInfo(null, null, new BackendRestCmdModel.IAllPurchasesInfoGetCallbackHandleInUIThread() {
                @Override
                public void onFinished(BackendRestCmdModel.AllPurchasesInfoGetCallbackEvent event) {
                    // A failed backend response ends the action with result 2 and skips the query.
                    if(!HttpURLConnectionModel.checkResponse(event, null)) {
                        setActionResult(2, null);
                        return;
                    }
                    queryAndCheckPurchases(getIActionInfo().getActionInfo().getSkuType(), new ActionCallback<SkuType>() {
                        @Override
                        public void onResponse(IActionInfo<SkuType> actionInfo, IActionResponse<Void> actionResponse, int actionResult) {
                            setActionResult(actionResult, null);
                        }

                        @Override
                        public void onFailure(IActionInfo<SkuType> actionInfo, Throwable t) {
                            setActionResult(t);
                        }
                    });
                }
            });
        }

        public static class ActionInfo {
            public SkuType skuType;

            public ActionInfo(SkuType skuType) {
                this.skuType = skuType;
            }

            public SkuType getSkuType() {
                return skuType;
            }
        }
    }

    @SuppressWarnings("rawtypes")
    public static class CheckPurchases extends BillingAction<CheckPurchases.ActionInfo, Void> {

        public CheckPurchases(ActionInfo actionInfo, BillingAction.ActionCallback callback) {
            super(actionInfo, callback, callback);
        }

        @Override
        public void onStartAction(StackTraceElement[] stackTraceElements) {
            List<Purchase> purchases = getIActionInfo().getActionInfo().getPurchases();
            // Any non-OK code ends with CHECK_PURCHASES_FAILED (1002) whatever the list holds;
            // USER_CANCELED only changes the log text.
            if(getIActionInfo().getActionInfo().getPurchaseState2() != BillingClient.BillingResponseCode.OK) {
                if(getIActionInfo().getActionInfo().getPurchaseState2() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Debug.logErrorWithTrace("user cancel Purchases, purchases response code = " + getIActionInfo().getActionInfo().getPurchaseState2(), stackTraceElements);
                } else {
                    Debug.logErrorWithTrace("purchases response code = " + getIActionInfo().getActionInfo().getPurchaseState2(), stackTraceElements);
                }
                setActionResult(CHECK_PURCHASES_FAILED, null);
                return;
            }

            // Set when a backend call was started whose callback will set the result, so that the
            // synchronous tail below does not also report success.
            boolean doNotFinished = false;

            if (purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    SkuInfo skuInfo = GooglePlayBilling.exportValidSkuInfo(purchase);
                    if(skuInfo == null)
                        continue;

                    // Reads the first sku, so each purchase reaching this line is assumed to carry
                    // at least one.
                    Debug.logWithTagAndMessage("Billing", "Sku = " + purchase.getSkus().get(0) + ", isAcknowledged = " + purchase.isAcknowledged() + ", PurchaseState = " + purchase.getPurchaseState() + ", PurchaseToken = " + purchase.getPurchaseToken() + ", OrderId = " + purchase.getOrderId());
                    // "inapp" purchases are only logged here and get no backend handling; any type
                    // other than "inapp" or "subs" is logged as invalid too.
                    if(skuInfo.getSkuType().equals("inapp")) {
                        Debug.needTodo();
                        Debug.invalidPrecondition();
                    } else if(skuInfo.getSkuType().equals("subs")) {
                        // Acknowledged subscriptions need no work; only unacknowledged ones reach
                        // the backend.
                        if(!purchase.isAcknowledged()) {
                            doNotFinished = true;
                            List<BillingNeedSyncItem> billingNeedSyncItems = SharedPreferencesDatabase.getInstance().getBillingNeedSyncList();
                            boolean needSyncToBackend = false;
                            if(billingNeedSyncItems != null) {
                                for(int i = 0 ; i < billingNeedSyncItems.size() ; i++) {
                                    // Linear search by token; the first match is enough to choose
                                    // verification.
                                    if(purchase.getPurchaseToken().equals(billingNeedSyncItems.get(i).getPurchaseToken())) {
                                        needSyncToBackend = true;
                                        break;
                                    }
                                }
                            }

                            // A token in the need-sync list was recorded by the listener, so it is
                            // verified and the data refetched. Other unacknowledged tokens only
                            // refresh backend info, and handleAllPurchasesInfo may still start a
                            // verify if the backend marks them unchecked.
                            if(needSyncToBackend) {
                                Debug.logVerbose("IFTTT相關__U55__後台驗證 IFTTT 數位商品");
                                verifyPurchaseAndResync(skuInfo, purchase, new BackendRestCmdModel.IPurchaseVerifyCallbackHandleInUIThread() {
                                    @Override
                                    public void onFinished(BackendRestCmdModel.PurchaseVerifyCallbackEvent event) {
                                        // Each started backend call sets the action result when it
                                        // finishes, so with two unacknowledged subscriptions
                                        // setActionResult is reached twice, once per callback.
                                        if(!HttpURLConnectionModel.checkResponse(event, null)) {
                                            setActionResult(VERIFY_PURCHASES_BACKEND_FAILED, null);
                                            return;
                                        }
                                        setActionResult(1, null);
                                    }
                                });
                            } else {
                                fetchAllPurchasesInfo(skuInfo, purchase, new BackendRestCmdModel.IAllPurchasesInfoGetCallbackHandleInUIThread() {
                                    @Override
                                    public void onFinished(BackendRestCmdModel.AllPurchasesInfoGetCallbackEvent event) {
                                        if(!HttpURLConnectionModel.checkResponse(event, null)) {
                                            setActionResult(GET_PURCHASES_BACKEND_FAILED, null);
                                            return;
                                        }
                                        setActionResult(1, null);
                                    }
                                });
                            }
                        }
                    } else {
                        Debug.invalidPrecondition();
                    }
                }
                if(!doNotFinished) {
                    setActionResult(1, null);
                }
                return;
            }
            // A null or empty purchase list counts as success.
            setActionResult(1, null);
        }

        public static class ActionInfo {
            /**
             * Raw list of Play Billing Purchase objects, read as List<Purchase> by onStartAction.
             */
            public List purchases;
            public int purchaseState;

            public ActionInfo(List purchases, int purchaseState) {
                this.purchases = purchases;
                this.purchaseState = purchaseState;
            }

            /**
             * Despite the field name, this holds the billing response code passed to the
             * constructor, for example BillingResponseCode.OK, not a Purchase purchase state.
             */
            public int getPurchaseState2() {
                return this.purchaseState;
            }

            public List getPurchases() { return purchases; }
        }
    }
    //endregion

    //region util function
    public static void verifyPurchase(SkuInfo skuInfo, Purchase purchase, BackendRestCmdModel.IPurchaseVerifyCallbackHandleInUIThread callbackHandler) {
        // Verify only: on success the token leaves the need-sync list, but user purchase info is
        // not refetched.
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestPurchaseVerify(skuInfo, purchase, null, event -> { handleVerifyResult(callbackHandler, purchase, event); });
    }

    /**
     * Verify, then drop the token from the need-sync list and refetch all purchase info through
     * handleVerifyResultAndFetch.
     */
    public static void verifyPurchaseAndResync(SkuInfo skuInfo, Purchase purchase, BackendRestCmdModel.IPurchaseVerifyCallbackHandleInUIThread callbackHandler) {
        Debug.logVerbose("IFTTT相關__U55後台驗證");
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestPurchaseVerify(skuInfo, purchase, null, event -> { handleVerifyResultAndFetch(callbackHandler, purchase, skuInfo, event); });
    }

    /**
     * skuInfo and purchase may be null; then handleAllPurchasesInfo can never match a token and
     * never starts a reverify.
     */
    public static void fetchAllPurchasesInfo(SkuInfo skuInfo, Purchase purchase, BackendRestCmdModel.IAllPurchasesInfoGetCallbackHandleInUIThread callbackHandler) {
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestAllPurchasesInfoGet(event -> { handleAllPurchasesInfo(callbackHandler, purchase, skuInfo, event); });
    }
    //endregion

    //region internal handler
    public static void handleAllPurchasesInfo(BackendRestCmdModel.IAllPurchasesInfoGetCallbackHandleInUIThread callbackHandler, Purchase purchase, SkuInfo skuInfo, BackendRestCmdModel.AllPurchasesInfoGetCallbackEvent event) {
        Context context = PKApplication.getInstance();
        // On a failed response the handler is told with the same event and the saved user is left
        // unchanged.
        if(!HttpURLConnectionModel.checkResponseWithDefault(context, event, null)) {
            if(callbackHandler != null) { callbackHandler.onFinished(event); };
            return;
        }

        // A null response returns without calling callbackHandler, so a caller waiting on it gets
        // no notification.
        if(event.getResponse() == null) {
            Debug.invalidPrecondition();
            return;
        }

        // These defaults are what gets saved when no record matches: access off, first billing
        // flow on, both widget flags off, an empty token and null dates.
        boolean isEnableWidget = false;
        boolean isSubscribe1Month = false;
        boolean isSubscribe1Year = false;
        String oldToken = "";
        int widgetCount = 0; // 需注意 一個帳號可能同時持有 1month 與 1year token，也可能僅持有其中之一
        boolean userState = false;
        boolean isFirstBillingFlow = true;
        String period = "";
        Date startDate = null;
        Date endDate = null;

        List<ResponseAllPurchasesInfoGet> responseItemList = event.getResponse().body();
        if(responseItemList != null) {
            for(ResponseAllPurchasesInfoGet item : responseItemList) {
                // Product and subscription skus drive userState and isFirstBillingFlow; promo skus
                // drive the widget fields; all other product ids are ignored.
                if(BillingSkuInfoBuilder.isProductSku(item.getProductId()) || BillingSkuInfoBuilder.isSubscriptionSku(item.getProductId())) {
                    // Is true only when this record belongs to the purchase being checked; with no
                    // purchase it is always false.
                    boolean isPurchasesToken = purchase == null ? false : purchase.getPurchaseToken().equals(item.getPurchasesToken());
                    boolean isChecked = !item.isUnchecked();
                    Date now = new Date();
                    Date purchasesStartDate = item.exportStartAt(TimeZone.getDefault());
                    Date purchasesEndDate = item.exportEndAt(TimeZone.getDefault());
                    // Both bounds are strict and a missing date fails the test. Example: start
                    // 10:00, end 11:00 gives true at 10:30 but false at exactly 11:00.
                    boolean isAllowDateRange = purchasesStartDate != null && purchasesEndDate != null && now.getTime() > purchasesStartDate.getTime() && now.getTime() < purchasesEndDate.getTime();

                    if(!isChecked || !isAllowDateRange) {
                        // An unchecked record for the current purchase's token starts a
                        // verify-and-resync with no handler. That verify calls
                        // fetchAllPurchasesInfo again, which comes back into this method.
                        if(isPurchasesToken && !isChecked) {
                            if (skuInfo != null && purchase != null) {
                                Debug.logVerbose("IFTTT相關__U55__後台驗證 IFTTT 數位商品");
                                verifyPurchaseAndResync(skuInfo, purchase, null);
                            }
                        }
                    } else {
                        userState = true;
                    }
                    // Any matching record clears the first-flow flag, whether or not it is checked
                    // or in range.
                    isFirstBillingFlow = false;
                } else if(BillingSkuInfoBuilder.matchesPromoSku(item.getProductId())) {
                    Debug.logVerbose("WrapperBilling相關__U57__Widget產品判斷 = " + item.getOrderId());
                    boolean isChecked = !item.isUnchecked();
                    Date now = new Date();
                    Date purchasesStartDate = item.exportStartAt(TimeZone.getDefault());
                    Date purchasesEndDate = item.exportEndAt(TimeZone.getDefault());
                    boolean isAllowDateRange = purchasesStartDate != null && purchasesEndDate != null && now.getTime() > purchasesStartDate.getTime() && now.getTime() < purchasesEndDate.getTime();

                    if (isChecked && isAllowDateRange) {
                        // Only checked, in-range promo records count. Later ones overwrite
                        // oldToken, period and the dates, so the last valid record in response
                        // order wins. Example: a valid 1month record then a valid 1year record
                        // leave period "1year" and the yearly token, with widgetCount 2.
                        ++widgetCount;
                        if(item.getProductId().contains("widget_1month_subscription")) {
                            isSubscribe1Month = true;
                            oldToken = item.getPurchasesToken();
                            period = "1month";
                        }

                        if(item.getProductId().contains("widget_1year_subscription")) {
                            isSubscribe1Year = true;
                            oldToken = item.getPurchasesToken();
                            period = "1year";
                        }

                        startDate = purchasesStartDate;
                        endDate = purchasesEndDate;
                        Debug.logVerbose("WrapperBilling相關_U57_Widget產品購買紀錄轉換後 開始日期 = " + TimeUtility.formatDate(purchasesStartDate, TimeUtility.dateFormat));
                        Debug.logVerbose("WrapperBilling相關_U57_Widget產品購買紀錄轉換後 結束日期 = " + TimeUtility.formatDate(purchasesEndDate, TimeUtility.dateFormat));

                        isEnableWidget = true;
                    }
                }
            }
        }

        // The user is loaded only after the loop; if it is missing, nothing is saved and
        // callbackHandler is not called.
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (user == null) {
            Debug.invalidPrecondition();
            return;
        }

        // 同時啟用
        if (widgetCount >= 2) {
            // With two or more valid widget records, only the flag matching the last record's
            // period is kept. Continuing the example, period "1year" clears isSubscribe1Month and
            // leaves isSubscribe1Year true.
            if (period.equals("1year")) {
                isSubscribe1Month = false;
            } else {
                isSubscribe1Year = false;
            }
            Debug.logVerbose("WrapperBilling相關__U57__Widget產品同時啟用中");
        }

        Debug.logVerbose("WrapperBilling相關__U57__Widget是否啟用 = " + isEnableWidget);
        Debug.logVerbose("WrapperBilling相關__U57__Widget是否啟用 1個月 = " + isSubscribe1Month);
        Debug.logVerbose("WrapperBilling相關__U57__Widget是否啟用 1年 = " + isSubscribe1Year);
        Debug.logVerbose("WrapperBilling相關__U57__Widget購買Token = " + oldToken);

        // The access bits and widget fields are set on the loaded user object and then saved as a
        // whole; the widget enable flag is stored separately first.
        user.setAllowAccessIFTTTControlBit(userState);
        user.setAllowAccessIFTTTFirstBillingFlowBit(isFirstBillingFlow);
        user.setIsSubscribe1MonthWidget(isSubscribe1Month);
        user.setIsSubscribe1YearWidget(isSubscribe1Year);
        user.setGooglePlayOldPurchaseToken(oldToken);
        user.setWidgetStartDate(startDate);
        user.setWidgetEndDate(endDate);
        SharedPreferencesDatabase.getInstance().saveIsEnableWidget(isEnableWidget);
        SharedPreferencesDatabase.getInstance().setWithSaveUserInfo(user);

        // Success path: the handler is told only after the user has been saved.
        if(callbackHandler != null) {
            callbackHandler.onFinished(event);
        };


    }

    /**
     * Removes only the first entry with this token, so a token appended twice keeps one copy in
     * the list.
     */
    public static void handleVerifyResult(BackendRestCmdModel.IPurchaseVerifyCallbackHandleInUIThread callbackHandler, Purchase purchase, BackendRestCmdModel.PurchaseVerifyCallbackEvent event) {
        Context context = PKApplication.getInstance();
        if(!HttpURLConnectionModel.checkResponseWithDefault(context, event, null)) {
            if(callbackHandler != null) { callbackHandler.onFinished(event); };
            return;
        }

        List<BillingNeedSyncItem> billingNeedSyncItems = SharedPreferencesDatabase.getInstance().getBillingNeedSyncList();
        // A missing list returns without calling callbackHandler, so the caller is not notified.
        if(billingNeedSyncItems == null) {
            Debug.invalidPrecondition();
            return;
        }

        for(int i = 0 ; i < billingNeedSyncItems.size() ; i++) {
            if(billingNeedSyncItems.get(i).getPurchaseToken().equals(purchase.getPurchaseToken())) {
                billingNeedSyncItems.remove(i);
                break;
            }
        }
        SharedPreferencesDatabase.getInstance().setBillingNeedSyncList(billingNeedSyncItems);

        if(callbackHandler != null) {
            callbackHandler.onFinished(event);
        };
    }

    /**
     * Same token removal as handleVerifyResult, followed by a fresh backend fetch.
     */
    public static void handleVerifyResultAndFetch(BackendRestCmdModel.IPurchaseVerifyCallbackHandleInUIThread callbackHandler, Purchase purchase, SkuInfo skuInfo, BackendRestCmdModel.PurchaseVerifyCallbackEvent event) {
        Context context = PKApplication.getInstance();
        if(!HttpURLConnectionModel.checkResponseWithDefault(context, event, null)) {
            if(callbackHandler != null) { callbackHandler.onFinished(event); };
            return;
        }

        List<BillingNeedSyncItem> billingNeedSyncItems = SharedPreferencesDatabase.getInstance().getBillingNeedSyncList();
        if(billingNeedSyncItems == null) {
            Debug.invalidPrecondition();
            return;
        }

        for(int i = 0 ; i < billingNeedSyncItems.size() ; i++) {
            if(billingNeedSyncItems.get(i).getPurchaseToken().equals(purchase.getPurchaseToken())) {
                billingNeedSyncItems.remove(i);
                break;
            }
        }
        SharedPreferencesDatabase.getInstance().setBillingNeedSyncList(billingNeedSyncItems);

        // Started with no handler; callbackHandler below is called right after the fetch starts,
        // not after it finishes, so the user data may still be the old data when it runs.
        fetchAllPurchasesInfo(skuInfo, purchase, null);

        if(callbackHandler != null) {
            callbackHandler.onFinished(event);
        };
    }
    //endregion

    public static void checkPurchases(CheckPurchases.ActionInfo actionInfo, BillingAction.ActionCallback callback) {
        new CheckPurchases(actionInfo, callback).start();
    }

    public static void queryAndCheckPurchases(SkuType skuType, BillingAction.ActionCallback callback) {
        new QueryAndCheckPurchases(skuType, callback).start();
    }

    public static void resumePurchases(ResumePurchases.ActionInfo actionInfo, BillingAction.ActionCallback callback) {
        new ResumePurchases(actionInfo, callback).start();
    }

    public static void initBilling(Context context, Init.ActionInfo actionInfo, IActionStartCallback startCallback, IActionFinishedWithCustomResponseCallback finishedCallback) {
        // A null context returns before any callback is called, so neither startCallback nor
        // finishedCallback hears about it.
        if(context == null) {
            Debug.invalidPrecondition();
            return;
        }

        // The internal listener is handed to GooglePlayBilling before Init starts billing setup.
        GooglePlayBilling.setPurchasesUpdatedListener(purchasesUpdatedListener);

        Init init = new Init(context, actionInfo, startCallback, new IActionFinishedWithCustomResponseCallback<Init.ActionInfo, Void>() {
            @Override
            public void onFinished(IActionInfo<Init.ActionInfo> actionInfo) {
                if(finishedCallback != null) { finishedCallback.onFinished(actionInfo); };
            }

            @Override
            public void onFailure(IActionInfo<Init.ActionInfo> actionInfo, Throwable t) {
                if(finishedCallback != null) { finishedCallback.onFailure(actionInfo, t); };
            }

            @Override
            public void onResponse(IActionInfo<Init.ActionInfo> actionInfo, IActionResponse<Void> actionResponse, int actionResult) {
                // After a successful init, both sku types are queried and checked with no
                // callback. Purchases of type "inapp" that reach CheckPurchases are only logged
                // there.
                if(actionResult == 1) {
                    queryAndCheckPurchases(new SkuType("subs"), null);
                    queryAndCheckPurchases(new SkuType("inapp"), null);
                }

                // The caller's callback gets the init result after the follow-up queries are
                // started, not after they finish.
                if(finishedCallback != null) { finishedCallback.onResponse(actionInfo, actionResponse, actionResult); };
            }
        });
        init.start();
    }
}

/*
 * Runs a subscription purchase screen with a swipeable carousel, a list of subscription items, and
 * links to the policy and terms pages, and drives Google Play Billing from it. onViewCreated
 * chooses the free-trial or regular SKU list from remote config and the stored user, then builds
 * the billing client. onStart registers on EventBus and connects. A successful connection posts a
 * sticky event that loads product details into the first list entry and refreshes the list. A
 * purchase request from the adapter looks up the product again and launches the billing flow, and
 * completed purchases are acknowledged with retries and then verified with the backend.
 */
package tw.evvedor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.PKUser;
import tw.selvitro.model.billing.WrapperBilling;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.model.billing.BillingSkuInfoBuilder;
import tw.evvedor.model.firebase.WrapperAnalytics;
import tw.evvedor.model.firebase.WrapperRemoteConfig;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionResponse;
import tw.lanmeto.log.Debug;

/**
 * Extends FragmentBasic, which supplies the showWaitingDialog and dismissWaitingDialog calls
 * placed around each billing round trip here.
 */
public class FragmentIFTTTBilling extends FragmentBasic {
    @BindView(2131363145)
    ViewFlipper viewFlipper;
    /**
     * Horizontal positions of the last down and up events on the flipper; onFlipTouch compares
     * them to choose the swipe direction.
     */
    float touchDownX, touchUpX;
    /**
     * Set in onViewCreated; the flip animations and underlineText depend on it, so they need that
     * method to have run first.
     */
    Context context;
    @BindView(2131363062)
    TextView tvPolicy;
    @BindView(2131363095)
    TextView tvTerms;

    private final String subscriptionProductId = "com.example.billing.ifttt_12months_subscription";
    private final String freeTrialProductId = "com.example.billing.ifttt_12months_subscription_free_trial";

    /**
     * Receives clicks from the policy text, the terms text and the OK button, as wired in
     * FragmentIFTTTBilling_ViewBinding.
     */
    @OnClick({2131363062, 2131363095, 2131361985})
    public void onViewClicked(View v) {
        // getString and the fragment switch need an attached fragment, so the click is dropped
        // without an activity.
        if (getActivity() == null) {
            Debug.invalidPrecondition();
            return;
        }

        switch (v.getId()) {
            // The OK button restores existing subscription purchases through the wrapper; the
            // waiting dialog is closed on both response and failure, so either outcome clears it.
            case R.id.btn_ok:
                showWaitingDialog(null);
                tw.evvedor.model.billing.WrapperBilling.resumePurchases(new tw.evvedor.model.billing.WrapperBilling.ResumePurchases.ActionInfo(new WrapperBilling.SkuType(BillingClient.SkuType.SUBS)), new tw.evvedor.model.billing.WrapperBilling.BillingAction.ActionCallback<tw.evvedor.model.billing.WrapperBilling.ResumePurchases.ActionInfo>() {
                    @Override
                    public void onResponse(IActionInfo actionInfo, IActionResponse actionResponse, int i) {
                        dismissWaitingDialog(null);
                    }

                    @Override
                    public void onFailure(IActionInfo actionInfo, Throwable throwable) {
                        dismissWaitingDialog(null);
                    }
                });
                break;
            case R.id.tv_policy:
                // The privacy page opens in FragmentWebView through an EventBus fragment switch,
                // using a fixed address.
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentWebView.newInstance(getString(R.string.about_scenario_privacy), "https://www.company.example/pages.php?pa=privacy_policy", R.color.white)));
                break;
            case R.id.tv_terms:
                // Both the title and the second argument come from string resources.
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentWebView.newInstance(getString(R.string.ifttt_billing_page_terms), getString(R.string.about_scenario_terms_of_service), R.color.white)));
                break;
        }

    }

    /**
     * Created without a looper argument, so it posts to the thread that built the fragment; only
     * autoFlipTask goes through it.
     */
    private Handler handler4 = new Handler();
    /**
     * Resumes automatic flipping after a touch: it drops any other queued copy of itself, sets
     * right-to-left animations, starts flipping and advances one view at once.
     */
    private Runnable autoFlipTask = new Runnable() {
        @Override
        public void run() {
            handler4.removeCallbacks(autoFlipTask);
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
            viewFlipper.startFlipping();
            viewFlipper.showNext();
        }
    };

    /**
     * Paint.setFlags replaces the whole flag set, so after this call the text paint carries only
     * the underline flag.
     */
    private void underlineText(TextView textView) {
        if (context == null || textView == null) {
            Debug.invalidPrecondition();
            return;
        }

        Paint paint = textView.getPaint();

        if (paint == null) {
            Debug.invalidPrecondition();
            return;
        }

        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @BindView(R.id.billing_item_list)
    ListView billingItemList;

    /**
     * Raw list whose entries are cast to WrapperBilling.SkuInfo; entry 0 receives product details
     * after the billing connection succeeds.
     */
    private List skuInfoList;
    private IFTTTBillingAdapter adapter;
    private Unbinder unbinder = null;
    /**
     * Stays null until initBillingClient runs with an activity; startConnection and the
     * connect-success handler do nothing while it is null.
     */
    private BillingClient billingClient = null;
    /**
     * Makes showAddAccountSettings act at most once per fragment instance.
     */
    private boolean billingSetupFailed = false;

    /**
     * Builds the client once per fragment and only when an activity exists; the listener set here
     * receives every result of launchBillingFlow.
     */
    private void initBillingClient() {
        if (billingClient == null && getActivity() != null) {

            billingClient = BillingClient.newBuilder(getActivity())
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
    }

    private boolean flipPending = false;

    /**
     * Every event stops flipping and cancels a pending resume. ACTION_DOWN records x and returns
     * true so the up event still arrives. ACTION_UP schedules the resume for 3000 ms later, then
     * compares positions. For example, down at 400 and up at 250 gives 150 > 100, so the next view
     * slides in; down at 250 and up at 400 shows the previous view; a move of 100 px or less flips
     * nothing.
     */
    private boolean onFlipTouch(View view, MotionEvent event) {
        viewFlipper.stopFlipping();
        handler4.removeCallbacks(autoFlipTask);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            handler4.postDelayed(autoFlipTask, 3000);
            touchUpX = event.getX();
            if (touchUpX - touchDownX > 100) {
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
                viewFlipper.showPrevious();
            } else if (touchDownX - touchUpX > 100) {
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
                viewFlipper.showNext();
            }
        }
        return false;
    }

    /**
     * The outcome arrives later in billingStateListener, not as a return value.
     */
    private void startConnection() {
        if (billingClient != null) {
            billingClient.startConnection(billingStateListener);
        }
    }

    /**
     * Counts reconnect attempts after disconnects; it is reset to 0 once 10 is reached and the
     * error toast is shown.
     */
    private int connectRetryCount = 0;

    /**
     * On a disconnect it schedules a retry while fewer than ten have run; at ten it shows an error
     * and resets. Setup OK posts the connect-success event, BILLING_UNAVAILABLE opens the
     * add-account screen, and other codes are ignored.
     */
    private BillingClientStateListener billingStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
            Debug.logVerbose("IFTTT相關__連接GooglePlay伺服器連線失敗_開始重連");

            if (connectRetryCount < 10) {
                Debug.logVerbose("IFTTT相關__連接GooglePlay伺服器連線失敗_開始重連");
                // Waits 1.5 s per retry; the counter rises only when the delayed reconnect
                // actually runs.
                new Handler().postDelayed(() -> reconnectBilling(), 1500);
            } else {
                connectRetryCount = 0;
                // requireActivity throws IllegalStateException if the fragment is not attached
                // when the tenth disconnect arrives.
                ToastWithErrorLog.makeLoggedToast(requireActivity(), "Google Play server connection error", "", Toast.LENGTH_LONG).show();
            }
        }

        private void reconnectBilling() {
            startConnection();
            connectRetryCount++;
        }

        @Override
        public void onBillingSetupFinished(final BillingResult billingResult1) {
            switch (billingResult1.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    Debug.logVerbose("IFTTT相關__連接GooglePlay伺服器__成功 = " + billingResult1.getResponseCode());
                    EventGoogleBillingClientConnectSuccess event = new EventGoogleBillingClientConnectSuccess();
                    // Sticky, so a subscriber that registers later still receives it; the handler
                    // removes it after use.
                    EventBus.getDefault().postSticky(event);
                    break;
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    showAddAccountSettings(billingResult1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * On OK, each purchase that is PURCHASED and not yet acknowledged is acknowledged, and other
     * states are left for a later update. USER_CANCELED is only logged, and other response codes
     * are ignored.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                Debug.logVerbose("IFTTT相關__付費界面操作Callback = " + new Gson().toJson(purchases));
                for (Purchase purchase : purchases) {
                    Debug.logVerbose("IFTTT相關__Googleplay購買完成_取得購買相關內容 = " + new Gson().toJson(purchase));
                    Debug.logVerbose("IFTTT相關__Googleplay購買完成_取得購買相關內容 = " + purchase.getProducts().get(0));
                    WrapperBilling.SkuInfo temp = new WrapperBilling.SkuInfo(1, purchase.getSkus().get(0));
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (!purchase.isAcknowledged()) {
                            // Resets the shared retry counter and pending flag before each new
                            // acknowledgement.
                            purchaseRetryCount = 0;
                            purchasePending = false;
                            acknowledgePurchase(purchase);
                        }
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                Debug.logVerbose("IFTTT相關__Googleplay 使用者取消購買");
            }
        }
    };

    /**
     * Number of acknowledgements re-sent after failures; retrying stops once it reaches 3.
     */
    private int purchaseRetryCount = 0;
    /**
     * Set true once backend verification finishes; a later failed acknowledge callback then
     * returns without retrying or closing the dialog.
     */
    private boolean purchasePending = false;

    /**
     * Shows the waiting dialog, then acknowledges by purchase token; the result goes to a listener
     * that keeps the purchase for retries and verification.
     */
    private void acknowledgePurchase(Purchase purchase) {
        final AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        showWaitingDialog(null);
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, createAcknowledgeListener(purchase));
    }

    /**
     * On OK it builds a SkuInfo from the first SKU and verifies with the backend, and the verify
     * callback sets purchasePending and closes the dialog. On failure, unless pending, it retries
     * while the count is below 3. Trace: failures raise the count 0→1→2→3, and the fourth failure
     * is logged and closes the dialog, so at most four acknowledge calls are made.
     */
    private AcknowledgePurchaseResponseListener createAcknowledgeListener(final Purchase purchase) {
        return new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Debug.logVerbose("IFTTT相關__確認購買訂單__callback = " + new Gson().toJson(billingResult));
                Debug.logVerbose("IFTTT相關__確認購買訂單__callback = " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Debug.logVerbose("IFTTT相關__確認購買訂單__Google成立訂單(並非正式 三天不轉正 訂單會被取消)__成功");
                    WrapperBilling.SkuInfo temp = new WrapperBilling.SkuInfo(1, purchase.getSkus().get(0));
                    tw.evvedor.model.billing.WrapperBilling.verifyPurchaseAndResync(temp, purchase, new BackendRestCmdModel.IPurchaseVerifyCallbackHandleInUIThread() {
                        @Override
                        public void onFinished(BackendRestCmdModel.PurchaseVerifyCallbackEvent event) {
                            purchasePending = true;
                            dismissWaitingDialog(null);
                        }
                    });
                } else {
                    if (purchasePending) {
                        return;
                    }

                    if (purchaseRetryCount < 3) {
                        purchaseRetryCount += 1;
                        acknowledgePurchase(purchase);
                    } else {
                        Debug.logError("IFTTT purchase acknowledge fail, " + new Gson().toJson(billingResult));
                        dismissWaitingDialog(null);
                    }

                }
            }
        };
    }


    /**
     * Inflates the layout and binds fields through ButterKnife, keeping the Unbinder for
     * onDestroyView.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ifttt_billing, container, false);
        unbinder = ButterKnife.bind(this, view);
        WrapperAnalytics.touchUserInfo();
        return view;
    }

    /**
     * After unbinding, the bound view fields are null, so autoFlipTask is cancelled so that it
     * does not run against viewFlipper.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != unbinder) {
            unbinder.unbind();
        }
        handler4.removeCallbacks(autoFlipTask);
    }

    /**
     * Looks up the requested product as a subscription and launches checkout with it; an empty
     * result ends silently.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final IFTTTBillingAdapter.EventStartPurchaseProductById event) {
        Debug.logVerbose("IFTTT相關__開始執行購買產品 = " + event.getProductId());
        final QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(event.getProductId())
                                                .setProductType(BillingClient.SkuType.SUBS)
                                                .build()
                                ))
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {

                if (productDetailsList == null || productDetailsList.size() == 0) {
                    return;
                }

                ProductDetails productDetails = productDetailsList.get(0);
                String offerToken = "";
                // Keeps the token of the offer whose offerId is null; if several match, the last
                // one wins, and if none match, the initial value is passed on unchanged.
                for (int i = 0; i < productDetails.getSubscriptionOfferDetails().size(); i++) {
                    if (productDetails.getSubscriptionOfferDetails().get(i).getOfferId() == null) {
                        offerToken = productDetails.getSubscriptionOfferDetails().get(i).getOfferToken();
                    }
                }

                ImmutableList productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetailsList.get(0))
                                        .setOfferToken(offerToken)
                                        .build()
                        );

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                Debug.logVerbose("IFTTT相關__開始執行購買產品__啟動購買畫面");

                // The purchase outcome arrives in purchasesUpdatedListener.
                billingClient.launchBillingFlow(getActivity(), billingFlowParams);
            }
        });
    }

    /**
     * Registers before startConnection so that the connect-success event posted from the billing
     * callback reaches this fragment.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getString(R.string.main_menu_use_cloud_skill)));

        startConnection();
    }

    /**
     * A connect-success event still sticky at this point is delivered again when onStart
     * re-registers.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        tw.evvedor.model.billing.WrapperBilling.releaseListeners();
    }

    /**
     * Builds the SKU list and adapter, then the billing client, which exists before onStart
     * connects it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        FragmentActivity activity = getActivity();
        if (context == null || activity == null) {
            Debug.invalidPrecondition();
            return;
        }


        boolean useFreeTrialSkus = false;

        viewFlipper.setOnTouchListener(this::onFlipTouch);
        underlineText(tvPolicy);
        underlineText(tvTerms);

        // Order matters: the country rule and the all-country rule can turn free trial on, and the
        // user rule below can turn it off again. Example: the country is allowed, but the user may
        // no longer use the first billing flow and config says only once, so the regular product
        // SKUs are used.
        useFreeTrialSkus = WrapperRemoteConfig.isCountryAllowedFreeTrial(PKApplication.getCurrentLocale().getCountry());


        WrapperRemoteConfig.ResponseIFTTTSettingsGet remoteConfig = WrapperRemoteConfig.getIftttSettings();
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (user == null) {
            Debug.invalidPrecondition();
        }

        if (remoteConfig != null && remoteConfig.isAllCountryFreeTrial()) {
            useFreeTrialSkus = true;
        }

        if (user != null && !user.isAllowAccessIFTTTFirstBillingFlow() && (remoteConfig == null || remoteConfig.isOnlyOnceFreeTrial())) {
            useFreeTrialSkus = false;
        }

        skuInfoList = new ArrayList<>();

        if (useFreeTrialSkus) {
            skuInfoList = BillingSkuInfoBuilder.getSubscriptionSkus();
        } else {
            skuInfoList = BillingSkuInfoBuilder.getProductSkus();
        }

        Debug.logVerbose("IFTTT相關__onViewCreated__mSkuInfoList = " + new Gson().toJson(skuInfoList));

        // The adapter shares this list instance, so details set later on entry 0 show after
        // notifyDataSetChanged.
        adapter = new IFTTTBillingAdapter(activity, BillingClient.SkuType.SUBS, skuInfoList);

        billingItemList.setAdapter(adapter);

        initBillingClient();
    }

    /**
     * Opens the system add-account screen filtered to Google accounts and shows a logged toast
     * with the result code.
     */
    private void showAddAccountSettings(BillingResult billingResult) {
        if (billingSetupFailed) {
            return;
        }

        // Set before the context check, so even an early return here blocks later attempts.
        billingSetupFailed = true;

        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{"com.google"});
        Context context = getContext();


        if (context == null) {
            Debug.invalidPrecondition();
            return;
        }

        Toast toast = ToastWithErrorLog.makeLoggedToast(context, "Billing Setup Fail", "billingResult code = " + billingResult.getResponseCode(), Toast.LENGTH_LONG);
        toast.show();
        startActivity(intent);
    }

    /**
     * After the backend returns all purchases, this moves to FragmentIFTTTHome if the stored user
     * now has IFTTT control access.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackendRestCmdModel.AllPurchasesInfoGetCallbackEvent event) {
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (user == null) {
            Debug.invalidPrecondition();
            return;
        }

        if (user.isAllowAccessIFTTTControl()) {
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentIFTTTHome()));
        }
    }

    /**
     * Posted sticky once product details arrive; its handler refreshes the list.
     */
    public class EventRefreshUI {
        public EventRefreshUI() {
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final EventRefreshUI event) {
        // Removed first so that re-registering does not deliver the same refresh again.
        EventBus.getDefault().removeStickyEvent(event);
        adapter.notifyDataSetChanged();
        // Toggle the fullscreen flag so the window lays itself out again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Marker posted when the billing client reports setup OK.
     */
    public static class EventGoogleBillingClientConnectSuccess {

    }

    /**
     * Loads subscription details for the product id from resources into the first SKU entry. A
     * null client returns before the dialog is shown. An empty result, or one without subscription
     * offers, only closes the dialog.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final EventGoogleBillingClientConnectSuccess event) {
        EventBus.getDefault().removeStickyEvent(event);
        Debug.logVerbose("IFTTT相關__開始查詢產品資訊");

        List<String> skuList = new ArrayList<>();
        skuList.add(getString(R.string.ifttt_subscription_product_id));

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(skuList.get(0))
                                                .setProductType(BillingClient.SkuType.SUBS)
                                                .build()
                                ))
                        .build();

        if (billingClient == null) {
            return;
        }

        showWaitingDialog(null);

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                Debug.logVerbose("IFTTT相關__查詢產品資訊結果 = " + new Gson().toJson(productDetailsList));
                if (productDetailsList == null || productDetailsList.size() == 0 || productDetailsList.get(0).getSubscriptionOfferDetails() == null) {
                    Debug.logError("IFTTT相關__查詢產品資訊__Error = " + billingResult.getResponseCode());
                    dismissWaitingDialog(null);
                    return;
                }

                ((WrapperBilling.SkuInfo) skuInfoList.get(0)).setProductDetails(productDetailsList.get(0));

                // Routed through EventBus so that the adapter update runs on the main thread,
                // whatever thread delivers this callback.
                EventBus.getDefault().postSticky(new EventRefreshUI());

                dismissWaitingDialog(null);
            }
        });
    }
}

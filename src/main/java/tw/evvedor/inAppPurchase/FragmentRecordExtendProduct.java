/*
 * Lists a user's qualifying purchases as record rows, followed by fixed rows for a banner, notes,
 * a three-month plan with its store price and a terms link. Two async paths feed one adapter.
 * refreshPurchases fetches purchases from the backend and rebuilds the rows. A billing-connected
 * event queries the three-month SKU price, and its response rebuilds the rows again with that
 * price. Tapping a record row opens an extension dialog, and a success event closes it and reloads
 * purchases. Every rebuild goes through updateItems, which replaces the whole list.
 */
package tw.evvedor.inAppPurchase;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.gson.Gson;
import tw.evvedor.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.backend.ResponseAllPurchasesInfoGet;
import tw.selvitro.model.billing.WrapperBilling;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.FragmentWebView;
import tw.evvedor.PKApplication;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.lanmeto.log.Debug;

/**
 * Relies on base-class state (context, purchases, purchasePlans, pendingPlans, billingClient,
 * record3MonthsSku, hasMorePlans) that the methods below read and replace.
 */
public class FragmentRecordExtendProduct extends FragmentInAppPurchaseProduct
{
    @BindView(R.id.rvRecordExtendPlan)
    RecyclerView rvRecordExtendPlan;
    @BindView(R.id.swipeRefreshPlans)
    SwipeRefreshLayout swipeRefreshPlans;
    @BindView(R.id.pbMemberExtendLoading)
    ProgressBar pbMemberExtendLoading;

    /**
     * Created once in onViewCreated and reused for every later list change, so the methods that
     * call updateItems assume the view has been created.
     */
    public AdapterPurchaseProduct purchaseAdapter;

    /**
     * Set by showExtendDialog and dismissed by the upgrade-success handler, which therefore needs
     * a dialog to have been shown first.
     */
    public DialogBindExtendRecordProduct planDialog;

    public boolean isLoading = false;

    public String pendingOrderId = "";


    public boolean isPurchasing = false;

    /**
     * Formatted store price of the three-month SKU; it stays empty until a response with at least
     * one entry arrives, and a later empty response keeps the old value.
     */
    public String price = "";

    /**
     * onSkuDetailsResponse rebuilds the list when this reaches 1 and then resets it to 0.
     */
    public int priceResponseCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // The RecyclerView field must already be bound at this point, because the adapter made
        // here is attached to it.
        super.onViewCreated(view, savedInstanceState);

        purchaseAdapter = new AdapterPurchaseProduct(view.getContext());
        rvRecordExtendPlan.setLayoutManager(new LinearLayoutManager(view.getContext()));
        rvRecordExtendPlan.setAdapter(purchaseAdapter);
    }

    /**
     * Renders mixed rows whose kind comes from each item's getIconResId value; the ViewHolder
     * records the kind it was built for, and binding switches on that value.
     */
    public class AdapterPurchaseProduct extends RecyclerView.Adapter<AdapterPurchaseProduct.ViewHolder>
    {
        /**
         * Row kinds; several pairs share one layout in onCreateViewHolder and differ only in how
         * onBindViewHolder fills them.
         */
        static final int FIXEDHEAD_TYPE = 0;
        static final int FOOTER_TYPE = 1;
        static final int IMAGE_TYPE = 2;
        static final int NOTE_TYPE = 3;
        static final int PURCHASE_PLAN_TYPE = 4;
        static final int TERMS_TYPE = 5;
        static final int HISTORY_TYPE = 6;

        public Context context;
        /**
         * Raw list meant to hold only ItemPurchasePlanItem objects; getItemViewType and
         * onBindViewHolder cast every element, so any other type would throw ClassCastException.
         */
        public ArrayList items;

        public AdapterPurchaseProduct(Context context)
        {
            this.context = context;
            items = new ArrayList();
        }

        @Override
        public int getItemViewType(int position)
        {
            ItemPurchasePlanItem item = (ItemPurchasePlanItem)items.get(position);
            switch (item.getIconResId()) {
                case 0: return FIXEDHEAD_TYPE;
                case 1: return FOOTER_TYPE;
                case 2: return IMAGE_TYPE;
                case 3: return NOTE_TYPE;
                case 4: return PURCHASE_PLAN_TYPE;
                case 5: return TERMS_TYPE;
                // the link row layout is shared by both link items
                case 6: return FOOTER_TYPE;
                // Codes outside 0–6 fall to the base adapter, which returns 0, so such an item is
                // laid out as a fixed header row.
                default: return super.getItemViewType(position);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
        {
            // Each pair of kinds shares a layout; a view type outside these cases leaves view
            // null, which the RecyclerView.ViewHolder constructor rejects.
            View view = null;
            switch (viewType) {
                case FIXEDHEAD_TYPE:
                case PURCHASE_PLAN_TYPE:
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_header_product, viewGroup, false);
                    break;
                case FOOTER_TYPE:
                case HISTORY_TYPE:
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_link_product, viewGroup, false);
                    break;
                case IMAGE_TYPE:
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_banner_product, viewGroup, false);
                    break;
                case NOTE_TYPE:
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_content_product, viewGroup, false);
                    break;
                case TERMS_TYPE:
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_footer_product, viewGroup, false);
                    break;
            }
            return new ViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position)
        {
            ItemPurchasePlanItem item = (ItemPurchasePlanItem)items.get(position);
            switch (viewHolder.getViewType()) {
                case FIXEDHEAD_TYPE:
                {
                    // Record row: icon shown, subtitle hidden, and the range 0–1 of the title (its
                    // first character) passed through enlargeSpan.
                    viewHolder.container.setBackgroundResource(R.drawable.inapp_purchase_header_a_selector);
                    viewHolder.iconView.setVisibility(View.VISIBLE);
                    viewHolder.subtitleView.setVisibility(View.GONE);
                    viewHolder.titleView.setText(enlargeSpan(item.getTitle(), 0, 1));
                    // The lambda captures position and item at bind time; the position is only
                    // logged, and the dialog uses the item's reference and SKU ids.
                    viewHolder.container.setOnClickListener(view -> onPurchaseButtonClicked(position, item, view));

                    break;
                }
                case PURCHASE_PLAN_TYPE:
                {
                    // Plan row: alternate background, no icon, visible subtitle, and the click
                    // handled by the listener stored in the item.
                    viewHolder.container.setBackgroundResource(R.drawable.inapp_purchase_header_b_selector);
                    viewHolder.iconView.setVisibility(View.GONE);
                    viewHolder.subtitleView.setVisibility(View.VISIBLE);
                    viewHolder.titleView.setText(enlargeSpan(item.getTitle(), 0, 1));
                    viewHolder.container.setOnClickListener(item.getClickListener());
                    // The part before the first dot is enlarged: "ab.cd" splits into ["ab","cd"],
                    // so end is 2 and the span covers 0–2. An id without a dot leaves the subtitle
                    // text unchanged, which on a recycled holder is the previous row's text.
                    String[] typeArray = item.getProductId().split("\\.");
                    if (typeArray.length > 1) {
                        int end = typeArray[0].length();
                        viewHolder.subtitleView.setText(enlargeSpan(item.getProductId(), 0, end));
                    }

                    break;
                }
                case HISTORY_TYPE:
                case FOOTER_TYPE:
                {
                    // The link text comes from the item's order id field and is underlined over
                    // its full length; the item's listener goes on the text view itself.
                    SpannableString orderText = new SpannableString(item.getOrderId());
                    orderText.setSpan(new UnderlineSpan(), 0, orderText.length(), 0);
                    viewHolder.linkView.setText(orderText);
                    viewHolder.linkView.setOnClickListener(item.getClickListener());

                    break;
                }
                case IMAGE_TYPE:
                {
                    // The banner ignores the item's data and always shows the same drawable from
                    // the fragment's resources.
                    viewHolder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.product_extend));
                    break;
                }
                case TERMS_TYPE:
                {
                    // Terms and note rows also take their text from the order id field.
                    viewHolder.footerView.setText(item.getOrderId());
                    break;
                }
                case NOTE_TYPE:
                {
                    viewHolder.noteView.setText(item.getOrderId());
                    break;
                }
            }

        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        /**
         * Replaces the whole list with the leading rows (skipped when null or empty) followed by
         * planItems, which must not be null. For example, 2 record rows and the 6 rows of
         * buildPlanItems(false) give 8 rows, redrawn by a single notifyDataSetChanged.
         */
        public void updateItems(ArrayList items, ArrayList planItems)
        {
            // Recreates the list if it is null, so that clear and addAll can run.
            if (this.items == null) this.items = new ArrayList();
            this.items.clear();
            if (items != null && items.size() > 0) this.items.addAll(items);
            this.items.addAll(planItems);
            notifyDataSetChanged();
        }

        private void onPurchaseButtonClicked(int position, ItemPurchasePlanItem item, View view)
        {
            Debug.logVerbose("上方購買紀錄按鈕事件 = " + position);
            Debug.logVerbose("上方購買紀錄按鈕事件 = " + item.getSkuId());
            // The record's reference id is passed in the dialog's order id slot.
            showExtendDialog(item.getReferenceId(), item.getSkuId());
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            /**
             * Fixed when the holder is created; onBindViewHolder switches on it, and RecyclerView
             * only reuses a holder for items of the same view type.
             */
            private int viewType;

            private ConstraintLayout container;
            private ImageView iconView;
            private TextView titleView, subtitleView, linkView, leadingTextView, footerView, noteView;
            private ImageView imageView;

            /**
             * Looks up only the views present in this kind's layout; the other view fields stay
             * null and must not be used when binding this kind.
             */
            public ViewHolder(View view, int viewType)
            {
                super(view);

                this.viewType = viewType;

                if (viewType == FIXEDHEAD_TYPE || viewType == PURCHASE_PLAN_TYPE) {
                    this.container = view.findViewById(R.id.htPurchasePlanContainer);
                    this.titleView = view.findViewById(R.id.htPurchasePlanTitle);
                    this.leadingTextView = view.findViewById(R.id.htPurchasePlanButton);
                    this.iconView = view.findViewById(R.id.htPurchasePlanIcon);
                    this.subtitleView = view.findViewById(R.id.htPurchasePlanSubTitle);
                }
                if (viewType == FOOTER_TYPE || viewType == HISTORY_TYPE) {
                    this.linkView = view.findViewById(R.id.rlLinkContainer);
                }
                if (viewType == IMAGE_TYPE) {
                    this.imageView = view.findViewById(R.id.ivBannerPlanIcon);
                }
                if (viewType == NOTE_TYPE) {
                    this.noteView = view.findViewById(R.id.bcNote);
                }
                if (viewType == TERMS_TYPE) {
                    this.footerView = view.findViewById(R.id.tvFooterTxt);
                }

            }

            public int getViewType()
            {
                return viewType;
            }
        }
    }

    public final String getRecordTitle() {
        return context.getString(R.string.Subtitle_Recordextension);
    }
    /**
     * Returns the same string resource for every month count.
     */
    public final String getPlanTitle(int monthCount) { return context.getString(R.string.Title_RegularPlan_extensionplans); }
    /**
     * Returns the purchasePlans field itself rather than a copy; onPurchasesRefreshed assigns a
     * new list to that field on each refresh.
     */
    public final ArrayList getPlanItems() {
        return purchasePlans;
    }

    /**
     * Builds the fixed rows in display order: an optional expand row, a banner, a note text, the
     * three-month plan row with its price, a multi-line note joined with newlines, and a link row.
     * The same rows also replace the contents of pendingPlans on every rebuild.
     */
    public ArrayList buildPlanItems(boolean hasMoreDetail)
    {
        ArrayList items = new ArrayList();

        if (hasMoreDetail) {
            // Added only when hasMoreDetail is true; its label ends in "..." and tapping it
            // rebuilds the list without this row.
            items.add(new ItemPurchasePlanItem(1, 0, "", context.getString(R.string.Loadmore_selectorheader)+"...", "", "", "", view -> onExpandPlansClicked(view)));
        }
        items.add(new ItemPurchasePlanItem(2, 2131230833, "", "", "", "", "", null));
        items.add(new ItemPurchasePlanItem(3, 0, "", context.getString(R.string.Subtitle_FuncsOfPrems) + "\n" + context.getString(R.string.Title_reinshowing_yearplan), "", "", "", null));
        // The price goes through withPeriodSuffix and is still the empty string before any SKU
        // response.
        items.add(new ItemPurchasePlanItem(4, 0, getPlanTitle(3), "", withPeriodSuffix(price), "", "", view -> onThreeMonthPlanClicked(view)));
        items.add(new ItemPurchasePlanItem(5, 0, "", context.getString(R.string.Content_AutoExtensionNote) + " :"+"\n"+context.getString(R.string.Contenttail_AutoExtensionNote_2a)+"\n"+context.getString(R.string.Contenttail_AutoExtensionNote_2b)+"\n"+context.getString(R.string.Contenttail_AutoExtensionNote_2c)+"\n"+context.getString(R.string.Contenttail_AutoExtensionNote_2d), "", "", "", null));
        // The link text is split across two fields, the second starting with " & "; tapping opens
        // the terms page.
        items.add(new ItemPurchasePlanItem(6, 0, "", context.getString(R.string.Content_ClickLearnMore_First), " & " + context.getString(R.string.Content_ClickLearnMore_Second), "", "", view -> onTermsClicked(view)));

        pendingPlans.clear();
        pendingPlans.addAll(items);

        return items;
    }

    /**
     * 點擊3個月引導訂閣方案
     * @param view 被監聽的視圖
     */
    private void onThreeMonthPlanClicked(@SuppressWarnings("unused") View view)
    {
        Debug.logVerbose("開始購買歷史紀錄_3個月方案 = " + WrapperBilling.Revenuecat.getRevenuecatUserId() );
        // Hands the three-month SKU to the inherited querySkuDetails.
        querySkuDetails(record3MonthsSku);
    }

    /**
     * 點擊使用條款與相關規定
     * @param view 被監聽的視圖
     */
    private void onTermsClicked(@SuppressWarnings("unused") View view) {
        Debug.logVerbose("進入使用條款與相關規定頁面");

        // Wraps a web view fragment (a title, a fixed page address and a white color resource) in
        // a switch event; the navigation itself is done by whichever subscriber handles
        // CurrentFragmentSwitchEvent.
        CurrentFragmentSwitchEvent event = new CurrentFragmentSwitchEvent(FragmentWebView.newInstance(getString(R.string.Title_FuncsOfPrems), "https://www.company.example/pages.php?pa=privacy_policy", R.color.white));
        EventBus.getDefault().post(event);
    }

    /**
     * 點擊更多其他方案
     * @param view 被監聽的視圖
     */
    private void onExpandPlansClicked(@SuppressWarnings("unused") View view)
    {
        Debug.logVerbose("點擊More事件__將上方列表展開");

        // Passing false drops the expand row, and getPlanItems supplies every record row instead
        // of getVisiblePlans as used elsewhere.
        purchaseAdapter.updateItems(getPlanItems(), buildPlanItems(false));
    }

    private void onSkuDetailsResponse(String skuId, BillingResult billingResult, List skuDetailsList)
    {
        Debug.logVerbose("取得GooglePlay商品內容 = " + new Gson().toJson(skuDetailsList));
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            Debug.logVerbose("Product Price = " + ((SkuDetails)skuDetailsList.get(0)).getPrice());
        }

        // Only responses for the three-month SKU change the price or the counter; an empty detail
        // list keeps the old price but still counts.
        if(skuId.equals(record3MonthsSku)){
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                price = ((SkuDetails)skuDetailsList.get(0)).getPrice();
            }
            priceResponseCount++;
        }

        // Each three-month response moves the count from 0 to 1, so it is reset and the list is
        // rebuilt with the new price in the plan row. A response for another SKU leaves the count
        // at 0 and redraws nothing.
        if(priceResponseCount == 1) {
            priceResponseCount = 0;
            purchaseAdapter.updateItems(getVisiblePlans(), buildPlanItems(hasMorePlans));
        }
    }

    /**
     * Query Google Billing plan details
     * @param orderId 訂閱方案ID
     */
    @SuppressWarnings("deprecation")
    public void querySkuDetails3(String orderId)
    {
        // Queries a one-item list of the given id as an in-app product; the lambda forwards that
        // id so the handler can tell which SKU answered.
        List skuList = new ArrayList<>();
        skuList.add(orderId);
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), (billingResult, skuDetailsList) -> onSkuDetailsResponse(orderId, billingResult, skuDetailsList));
    }

    /**
     * 顯示延展歷史紀錄訂閣方案
     * @param orderId OrderID
     * @param skuId SkuID
     */
    private void showExtendDialog(String orderId, String skuId) {
        // Without an attached context the dialog cannot be built, so the tap is dropped.
        if (getContext() == null) {
            return;
        }
        Debug.logVerbose("顯示方案Dialog orderID = " + orderId);
        Debug.logVerbose("顯示方案Dialog productID = " + skuId);
        // Kept in planDialog so that the success event can dismiss it later.
        planDialog = DialogBindExtendRecordProduct.newInstance(getContext(), orderId, skuId);
        planDialog.setTitleText(getString(R.string.Term_Extend));
        planDialog.showDialog(getChildFragmentManager());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventGoogleBillingClientConnectSuccess event)
    {
        // Removing the sticky event stops it from being delivered again on a later registration,
        // so the price is queried once per connection event.
        EventBus.getDefault().removeStickyEvent(event);

        // With the billing client connected, fetch the three-month price; its response rebuilds
        // the list.
        querySkuDetails3(record3MonthsSku);
    }

    /**
     * Extend History Purchase 事件
     */
    public static class EventUpgradeExtendRecordSuccess{

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventUpgradeExtendRecordSuccess event){

        // Cleared first so it is not redelivered; then the dialog from showExtendDialog is closed
        // and purchases are fetched again.
        EventBus.getDefault().removeStickyEvent(event);

        planDialog.dismiss();

        refreshPurchases();
    }

    @Override
    public void onPurchasesRefreshed()
    {
        // With no purchases, close the waiting dialog and show only the plan rows, without the
        // expand row.
        if (purchases == null || purchases.size() == 0) {
            dismissWaitingDialog(null);
            purchaseAdapter.updateItems(new ArrayList(), buildPlanItems(false));
            return;
        }
        // A fresh list keeps records from an earlier refresh from being repeated;
        // addPurchaseRecords fills it.
        purchasePlans = new ArrayList();

        addPurchaseRecords();

        purchaseAdapter.updateItems(getVisiblePlans(), buildPlanItems(hasMorePlans));

        // Posted sticky, so a subscriber that registers later still receives the status bar color.
        EventBus.getDefault().postSticky(new FragmentManagerDevices.EventUpdateStatusBarColor(false, R.color.inapp_purchase_background_a));

        dismissWaitingDialog(null);
    }

    /**
     * Keeps a purchase only when all five checks pass: product type 2, no activation time, not
     * replaced, use type 5, and a product id equal to the three-month SKU. Each kept purchase
     * becomes a record row carrying its order id and product id, in the order of the purchases
     * list.
     */
    public void addPurchaseRecords() {
        for (int i = 0; i < purchases.size(); ++i)
        {
            ResponseAllPurchasesInfoGet purchase = (ResponseAllPurchasesInfoGet) purchases.get(i);
            if (purchase.getProduct_type() == 2 && (purchase.getActivateTime() == null) && !purchase.isReplaced() && purchase.getUse_type() == 5) {
                if(purchase.getProductId().equals(record3MonthsSku)) {
                    purchasePlans.add(new ItemPurchasePlanItem(0, 0, getRecordTitle(), purchase.getOrderId(), purchase.getProductId(), purchase.getProductId(), purchase.getOrderId(), null));
                }
            }
        }
    }

    @Override
    public void refreshPurchases() {
        // A call made while loading is ignored, without showing the waiting dialog.
        if (isLoading) {
            return;
        }
        showWaitingDialog(null);

        // Every callback path closes the waiting dialog: directly on a failed check or a null
        // response, otherwise inside onPurchasesRefreshed.
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestAllPurchasesInfoGet(new BackendRestCmdModel.IAllPurchasesInfoGetCallbackHandleInUIThread() {
            @Override
            public void onFinished(BackendRestCmdModel.AllPurchasesInfoGetCallbackEvent event) {
                if (!HttpURLConnectionModel.checkResponseWithDefault(PKApplication.getAppContext(), event, null)) {
                    dismissWaitingDialog(null);
                    return;
                }

                if (event.getResponse() == null) {
                    dismissWaitingDialog(null);
                    Debug.invalidPrecondition();
                    return;
                }

                // The response body replaces the base-class purchases list before
                // onPurchasesRefreshed reads it.
                purchases = (List) event.getResponse().body();
                Debug.logVerbose("U57_撈取購買紀錄 = " + new Gson().toJson(purchases));

                onPurchasesRefreshed();
            }
        });
    }
}

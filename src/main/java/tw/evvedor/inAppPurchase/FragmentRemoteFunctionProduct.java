/*
 * Shows three purchasable remote-function plans with their store prices and lets the user buy a
 * plan not yet owned. When the billing connection event arrives, one single-SKU price query runs
 * per plan. Each answer stores its plan's price, and once all three are in, the adapter is
 * refilled. After the base class refreshes purchases, per-plan ownership flags are set from use
 * types 6, 7 and 9, and the click handlers check these flags before opening a purchase dialog. The
 * adapter shows an optional top list followed by the fixed rows from buildPlanItems, and each
 * row's view type picks its layout.
 */
package tw.evvedor.inAppPurchase;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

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
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.FragmentWebView;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.lanmeto.log.Debug;

/**
 * billingClient, the three SKU names, purchases, purchasePlans, pendingPlans and hasMorePlans are
 * not declared here and come from FragmentInAppPurchaseProduct.
 */
public class FragmentRemoteFunctionProduct extends FragmentInAppPurchaseProduct {
    //----- layouts ---------------------------------
    @BindView(2131362709) RecyclerView rvRemoteUpgradePlan;

    //----- attributes ------------------------------
    public AdapterPurchaseProduct purchaseAdapter;
    //----- variables -------------------------------
    public int loadedPriceCount = 0;
    /**
     * Store-formatted prices for plans one to three. They stay empty until the matching query
     * answers, so until then the rows show no price.
     */
    public String firstPlanPrice = "";
    public String secondPlanPrice =  "";
    public String thirdPlanPrice = "";
    /**
     * Ownership flags for the three plans, set from purchase use types 6, 7 and 9 in
     * onPurchasesRefreshed. This class only ever sets them to true.
     */
    public boolean ownsPlanOne = false;
    public boolean ownsPlanTwo = false;
    public boolean ownsPlanThree = false;

    /**
     * Empty hook, called by onPurchasesRefreshed right after purchasePlans is replaced.
     */
    public void resetPlanList() {
    }

    /**
     * Returns the price unchanged, so plan rows show the bare store price with nothing appended.
     */
    @Override
    public String withPeriodSuffix(String price) {

        return price;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    /**
     * Runs when the billing client connects. The sticky event is removed first so that a later
     * re-registration does not deliver it again and repeat the queries. Then one price query is
     * sent per plan.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FragmentInAppPurchaseProduct.EventGoogleBillingClientConnectSuccess event) {

        EventBus.getDefault().removeStickyEvent(event);
        querySkuDetails4(restoreRemoteDataSku);
        querySkuDetails4(modifyRemoteKeySku);
        querySkuDetails4(editOtherVendorRemoteSku);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter exists only from here on, so updateItems must not be reached through
        // purchaseAdapter before the view is created.
        purchaseAdapter = new AdapterPurchaseProduct(view.getContext());
        rvRemoteUpgradePlan.setLayoutManager(new LinearLayoutManager(view.getContext()));
        rvRemoteUpgradePlan.setAdapter(purchaseAdapter);
    }

    @Override
    public void refreshPurchases(){
        super.refreshPurchases();
    }

    @Override

    public void onPurchasesRefreshed() {
    // With no purchases, the ownership flags keep their current values and only the fixed rows are
    // shown, without the "more" link.
    if (this.purchases == null || this.purchases.size() == 0){
        dismissWaitingDialog(null);
        purchaseAdapter.updateItems(new ArrayList<>(), buildPlanItems(false));
    }
    else {
        // Each purchase marks its plan as owned by use type: 6 is plan one, 7 is plan two, 9 is
        // plan three, and any other type is ignored. For example, use types [7, 3] set only
        // ownsPlanTwo.
        for (int count =0; count < purchases.size(); count ++){
            ResponseAllPurchasesInfoGet data = purchases.get(count);
            if (data.getUse_type() == 6){
                ownsPlanOne = true;
            }
            else if (data.getUse_type() == 7){
                ownsPlanTwo = true;
            }
            else if (data.getUse_type() == 9){
                ownsPlanThree = true;
            }
        }

        // A fresh empty list replaces purchasePlans, which getPlanItems later hands to the "more"
        // click. resetPlanList runs after the replacement.
        purchasePlans = new ArrayList<>();
        resetPlanList();
        // The top rows come from getVisiblePlans in the base class. The "more" link is added only
        // when hasMorePlans is true.
        purchaseAdapter.updateItems(getVisiblePlans(), buildPlanItems(hasMorePlans));
        // Posts a sticky status-bar colour event, so a subscriber that registers later still
        // receives it.
        EventBus.getDefault().postSticky(new FragmentManagerDevices.EventUpdateStatusBarColor(false, 2131099747));
        dismissWaitingDialog(null);
    }
    }

    /**
     * Returns the live purchasePlans list, not a copy. updateItems copies its elements into the
     * adapter's own list.
     */
    public final ArrayList getPlanItems() {

        return purchasePlans;
    }


    /**
     * Builds the fixed rows under the plan list, in display order: an optional "more" link, an
     * image, a heading, the three plans, a notes block, and the privacy link. As a side effect it
     * replaces the contents of pendingPlans.
     */
    public ArrayList buildPlanItems(boolean planHasMore) {

        // A new list is built on every call, so lists returned earlier are not changed by later
        // calls.
        ArrayList planItems = new ArrayList();

        // Row kind 1 is the "more" link, whose text is a string resource followed by "...".
        if (planHasMore){
            planItems.add(new ItemPurchasePlanItem(1, 0, "",
                    context.getString(2131887551) + "...", "", "", "",
                    this::onMoreClick));
        }

        // Kind 2 is an image row; kind 3 is a heading made of two strings joined by a newline.
        planItems.add(new ItemPurchasePlanItem(2, 2131230833, "", "","","", "", null));
        planItems.add(new ItemPurchasePlanItem(3, 0, "",
                context.getString(2131887485) + "\n" + context.getString(2131887320), "", "", "", null));

        // Each of the three kind-4 plan rows carries its price passed through withPeriodSuffix and
        // its own click handler. A price that has not arrived yet appears as an empty string.
        planItems.add(new ItemPurchasePlanItem(4, 0,
                getString(2131887317),
                "",
                withPeriodSuffix(firstPlanPrice),
                "",
                "", this::onFirstPlanClick));
        planItems.add(new ItemPurchasePlanItem(4, 0,
                getString(2131887318),
                "",
                withPeriodSuffix(secondPlanPrice),
                "",
                "", this::onSecondPlanClick));
        planItems.add(new ItemPurchasePlanItem(4, 0,
                getString(2131887319),
                "",
                withPeriodSuffix(thirdPlanPrice),
                "",
                "", this::onThirdPlanClick));
        // Kind 5 is the notes block: a label followed by " :" and two lines of text.
        planItems.add(new ItemPurchasePlanItem(5, 0, "",
                context.getString(2131887556) + " :\n"  + context.getString(2131887315) + "\n" + context.getString(2131887316), "", "", "", null));

        // Kind 6 is the privacy link, two strings joined with " & ", which opens a web page on
        // click.
        planItems.add(new ItemPurchasePlanItem(6, 0,
                "",
                context.getString(2131886855) + " & " + context.getString(2131886856),
                "",
                "",
                "", this::onPrivacyClick));

        // pendingPlans is cleared and refilled with the same rows, so right after this call it
        // holds exactly what is returned.
        pendingPlans.clear();

        pendingPlans.addAll(planItems);

        return planItems;
    }

    //----- OnClick ---------------------------------------------------------------
    private void onMoreClick(View v){
        Debug.logVerbose("點擊More事件__將上方列表展開");

        // Expands the list: all of purchasePlans goes on top and the fixed rows are rebuilt
        // without the "more" link, so the link is gone once it has been used.
        this.purchaseAdapter.updateItems(getPlanItems(), buildPlanItems(false));
    }
    private void onFirstPlanClick(View view){
        Debug.logVerbose("開始購買 備份還原 方案 = " + WrapperBilling.Revenuecat.getRevenuecatUserId());
        // An owned plan only shows a toast. Otherwise the base class purchase dialog opens for
        // plan one's SKU.
        if (ownsPlanOne){
            Toast.makeText(context, context.getString(2131887197), Toast.LENGTH_SHORT).show();
        }
        else {
            showPurchaseDialog(restoreRemoteDataSku);
        }

    }
    private void onSecondPlanClick(View view){
        Debug.logVerbose("開始購買 編輯按鍵 方案 = " + WrapperBilling.Revenuecat.getRevenuecatUserId());
        // Same check as plan one, using ownsPlanTwo and the second plan's SKU.
        if (ownsPlanTwo){
            Toast.makeText(context, context.getString(2131887197), Toast.LENGTH_SHORT).show();
        }
        else {
            showPurchaseDialog(modifyRemoteKeySku);
        }

    }
    private void onThirdPlanClick(View view){
        Debug.logVerbose("開始購買 編輯按鍵 方案 = " + WrapperBilling.Revenuecat.getRevenuecatUserId());
        // Same check, using ownsPlanThree and the third plan's SKU.
        if (ownsPlanThree){
            Toast.makeText(context, context.getString(2131887197), Toast.LENGTH_SHORT).show();
        }
        else {
            showPurchaseDialog(editOtherVendorRemoteSku);
        }

    }
    private void onPrivacyClick(View v) {
        Debug.logVerbose("進入使用條款與相關規定頁面");
        // Posts a non-sticky event carrying a web view fragment for the privacy page, with a white
        // background colour.
        CurrentFragmentSwitchEvent event =
                new CurrentFragmentSwitchEvent(
                        FragmentWebView.newInstance(getString(2131887617), "https://www.app-vendor.example/pages.php?pa=privacy_policy", R.color.white));
        EventBus.getDefault().post(event);
    }


    //----- query method ---------------------------------------------------
    public void querySkuDetails4(String product) {

        // The SKU is kept in a local captured by the async callback, so each answer can be matched
        // to its plan even when the result list is empty.
        final String sku = product;
        List skuListIn = new ArrayList();
        skuListIn.add(sku);

        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        // One SKU per query, of type "inapp", which in Play Billing means one-time products rather
        // than subscriptions.
        skuDetailsParamsBuilder.setSkusList(skuListIn).setType("inapp");
        // The answer arrives asynchronously and is handled by onSkuDetailsResponse, tagged with
        // the SKU captured above.
        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), (billingResultIn, skuDetailsList) -> onSkuDetailsResponse(sku,billingResultIn, skuDetailsList));
    }

    /**
     * Re-sends the query for a single SKU. It is used when reading a price throws.
     */
    private void retryQuerySku(String sku) {
        querySkuDetails4(sku);
    }

    private void onSkuDetailsResponse(String sku, BillingResult billingResult, List skuDetailsList) {
        Debug.logVerbose("取得GooglePlay商品內容 = " + new Gson().toJson(skuDetailsList));
        // A null or empty result stores no price and does not advance loadedPriceCount.
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            Debug.logVerbose("Product Price = " + ((SkuDetails) skuDetailsList.get(0)).getPrice());
            try {
                // The SKU decides which price field is filled. The first detail entry is used
                // because each query asks for one SKU. A SKU matching none of the three is not
                // counted.
                if (sku.equals(restoreRemoteDataSku)) {
                    firstPlanPrice = ((SkuDetails) skuDetailsList.get(0)).getPrice();
                    loadedPriceCount +=1;
                } else if (sku.equals(modifyRemoteKeySku)) {
                    secondPlanPrice = ((SkuDetails) skuDetailsList.get(0)).getPrice();
                    loadedPriceCount +=1;
                } else if (sku.equals(editOtherVendorRemoteSku)) {
                    thirdPlanPrice = ((SkuDetails) skuDetailsList.get(0)).getPrice();
                    loadedPriceCount +=1;
                }
            } catch (Exception exception){
                Debug.logError(exception.getMessage());
                Handler handler = new Handler();
                handler.postDelayed(() -> retryQuerySku(sku), 500);
                return;
            }
            // The list is rebuilt only once all three prices are in. For example, answers for
            // plans two, one and three bring the count to 1, 2 and 3; the third answer triggers
            // updateItems and resets the count to 0.
            if (loadedPriceCount == 3){
                loadedPriceCount = 0;
                purchaseAdapter.updateItems(getVisiblePlans(), buildPlanItems(hasMorePlans));
            }

        }
    }
    //----- View Holder -----------------------------------------------------------
    public class AdapterPurchaseProduct extends RecyclerView.Adapter<AdapterPurchaseProduct.ViewHolder> {
        /**
         * Rows shown, in display order. updateItems replaces its contents, and both
         * getItemViewType and onBindViewHolder read rows from it by position.
         */
        public ArrayList items;
        public Context context;

        public AdapterPurchaseProduct(Context context) {
            this.context = context;
            items = new ArrayList();
        }

        /**
         * Handles taps on view type 0 rows. It only logs the position and the item's SKU id.
         */
        public static void onRecordButtonClick(int position, ItemPurchasePlanItem item, View view) {
            Debug.logVerbose("上方購買紀錄按鈕事件 = " + position);
            Debug.logVerbose("上方購買紀錄按鈕事件 = " + item.getSkuId());
        }

        // Override方法
        @Override
        public AdapterPurchaseProduct.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each view type inflates its own layout. Types 0 and 4 share one layout, and so do
            // types 1 and 6.
            View itemView = null;
            switch (viewType) {
                case 0:
                case 4:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(2131558584, parent, false);
                    break;
                case 2:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(2131558583, parent, false);
                    break;
                case 5:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(2131558582, parent, false);
                    break;
                case 3:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(2131558580, parent, false);
                    break;
                case 1:
                case 6:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(2131558581, parent, false);
                    break;
            }
            ViewHolder holder = new ViewHolder(itemView, viewType);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull AdapterPurchaseProduct.ViewHolder holder, int position) {
            // Binding follows the holder's view type, so it touches only the views that ViewHolder
            // looked up for that type.
            ItemPurchasePlanItem item = (ItemPurchasePlanItem) items.get(position);

            switch (holder.getViewType()) {
                // Plan row: price shown, arrow hidden, and the title passed to enlargeSpan over
                // its first character. A tap anywhere on the row runs the plan's click handler,
                // and the badge gets a fixed string.
                case 4:
                    ViewHolder.getContainer(holder).setBackgroundResource(2131231573);
                    ViewHolder.getArrowIcon(holder).setVisibility(View.GONE);
                    ViewHolder.getPriceText(holder).setVisibility(View.VISIBLE);
                    ViewHolder.getTitleText(holder).setText(enlargeSpan(item.getTitle(), 0 , 1));
                    ViewHolder.getContainer(holder).setOnClickListener(item.getClickListener());
                    ViewHolder.getBadgeText(holder).setText(getString(2131887276));
                    // The product id text is split on dots; the backslash is needed because split
                    // takes a regular expression. With at least two parts, the text before the
                    // first dot goes to enlargeSpan. For example, "12.50" gives ["12","50"] and a
                    // span from 0 to 2. Text without a dot is not set here.
                    String skuStringTwo = item.getProductId();
                    String[] skuStringInnerTwo = skuStringTwo.split("\\.");
                    if (skuStringInnerTwo.length >1) {
                        int first = skuStringInnerTwo[0].length();
                        ViewHolder.getPriceText(holder).setText(enlargeSpan(item.getProductId(), 0 , first));

                    }
                    break;
                case 2:
                    ViewHolder.getIconImage(holder).setImageDrawable(getResources().getDrawable(2131231354));
                    break;
                case 5:
                    ViewHolder.getBodyText(holder).setText(item.getOrderId());
                    break;
                case 3:
                    ViewHolder.getInfoText(holder).setText(item.getOrderId());
                    break;
                // Type 0 row, the reverse of a plan row: arrow shown, price hidden, and a tap
                // routed to onRecordButtonClick with this position.
                case 0:
                    ViewHolder.getContainer(holder).setBackgroundResource(2131231590);
                    ViewHolder.getArrowIcon(holder).setVisibility(View.VISIBLE);
                    ViewHolder.getPriceText(holder).setVisibility(View.GONE);
                    ViewHolder.getTitleText(holder).setText(enlargeSpan(item.getTitle(), 0 , 1));
                    ViewHolder.getContainer(holder).setOnClickListener(view -> onRecordButtonClick(position, item, view));
                    break;
                // Link rows underline their whole text, and the click handler goes on the text
                // view rather than the whole row.
                case 1:
                case 6:
                    SpannableString linkStr = new SpannableString(item.getOrderId());
                    linkStr.setSpan(new UnderlineSpan(), 0, linkStr.length(), 0);
                    ViewHolder.getLinkText(holder).setText(linkStr);
                    ViewHolder.getLinkText(holder).setOnClickListener(item.getClickListener());
                    break;
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        // Override方法
        @Override
        public int getItemViewType(int position) {
            // The view type comes from the item's getIconResId value. Values 0 and 2 to 5 map to
            // themselves, 1 and 6 both map to 1, and anything else falls back to RecyclerView's
            // default type 0.
            ItemPurchasePlanItem itemPurchaseItem = (ItemPurchasePlanItem) items.get(position);
            switch (itemPurchaseItem.getIconResId()) {
                case 0:
                    return 0;
                case 1:
                case 6:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
                case 4:
                    return 4;
                case 5:
                    return 5;
                default:
                    return super.getItemViewType(position);
            }
        }

        /**
         * Holds the child views of one row. Only the fields its view type needs are looked up; the
         * rest stay null.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconImage;
            public TextView linkText;
            public TextView titleText;
            public TextView priceText;
            public TextView infoText;
            public TextView bodyText;
            public TextView badgeText;
            public ConstraintLayout container;
            public ImageView arrowIcon;

            /**
             * The type given at creation, read back by onBindViewHolder through getViewType.
             */
            public int viewType;

            public ViewHolder(View itemView, int viewType) {
                super(itemView);

                this.viewType = viewType;
                if (viewType == 0 || viewType == 4) {
                    this.container = itemView.findViewById(2131362057);
                    this.titleText = itemView.findViewById(2131363031);
                    this.badgeText = itemView.findViewById(2131363029);
                    this.arrowIcon = itemView.findViewById(2131362316);
                    this.priceText = itemView.findViewById(2131363030);
                }
                if (viewType == 1 || viewType == 6) {
                    this.linkText = itemView.findViewById(2131363027);
                }
                if (viewType == 2) {
                    this.iconImage = itemView.findViewById(2131362328);
                }
                if (viewType == 3) {
                    this.infoText = itemView.findViewById(2131363026);
                }

                if (viewType == 5) {
                    this.bodyText = itemView.findViewById(2131363028);
                }
            }


            /**
             * These static accessors return one field of the given holder, which is null unless
             * that holder's view type looks the view up.
             */
            public static ConstraintLayout getContainer(ViewHolder viewHolder) {
                return viewHolder.container;
            }

            public static ImageView getArrowIcon(ViewHolder viewHolder) {
                return viewHolder.arrowIcon;
            }

            public static TextView getPriceText(ViewHolder viewHolder) {
                return viewHolder.priceText;
            }

            public static TextView getTitleText(ViewHolder viewHolder) {
                return viewHolder.titleText;
            }

            public static TextView getLinkText(ViewHolder viewHolder) {
                return viewHolder.linkText;
            }

            public static ImageView getIconImage(ViewHolder viewHolder) {
                return viewHolder.iconImage;
            }

            public static TextView getInfoText(ViewHolder viewHolder) {
                return viewHolder.infoText;
            }

            public static TextView getBadgeText(ViewHolder viewHolder) {
                return viewHolder.badgeText;
            }

            public static TextView getBodyText(ViewHolder viewHolder) {
                return viewHolder.bodyText;
            }

            public int getViewType() {
                return viewType;
            }
        }

        /**
         * Rows become tops, when non-null and non-empty, followed by bottoms. bottoms must not be
         * null, because addAll of null throws a NullPointerException. The whole list is then
         * redrawn.
         */
        public void updateItems(ArrayList tops, ArrayList bottoms) {
            if (items == null) items = new ArrayList();

            items.clear();

            if (tops != null && tops.size() > 0) {
                items.addAll(tops);
            }
            items.addAll(bottoms);

            notifyDataSetChanged();
        }

    }

    //-----------------------------------------------------------------------------
    public static class EventUpgradeRestoreRemoteSuccess {

    }

    /**
     * After a successful restore upgrade, the sticky event is consumed so it is handled once, and
     * then the base class reloads purchases.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventUpgradeRestoreRemoteSuccess event) {
        EventBus.getDefault().removeStickyEvent(event);

        refreshPurchases();

    }
}

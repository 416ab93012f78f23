/*
 * Shows the purchasable member extension plans and the user's unused extension purchases in one
 * recycler list, and starts purchases or binding dialogs from its rows. When the billing client
 * connects, price details for the three extension SKUs are requested; once all three answers
 * arrive, the list is rebuilt with purchased rows on top and fixed rows below. A purchase refresh
 * fills purchasePlans from inherited purchase data. Tapping a purchased row opens a binding
 * dialog; its success event dismisses the dialog and refreshes again.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.backend.ResponseAllPurchasesInfoGet;
import tw.selvitro.model.billing.WrapperBilling;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.FragmentWebView;
import tw.evvedor.R;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.lanmeto.log.Debug;

public class FragmentMemberExtendProduct extends FragmentInAppPurchaseProduct {

    @BindView(R.id.rv_member_extends_plan) RecyclerView rvMemberExtendsPlan;
    @BindView(R.id.swipe_refresh_plans) SwipeRefreshLayout swipeRefreshPlans;
    @BindView(R.id.pb_member_extend_loading) ProgressBar pbMemberExtendLoading;


    /**
     * Created in onViewCreated; the refresh and SKU callbacks call setPlanItems on it, so they
     * need the view to exist first.
     */
    public AdapterPurchaseProduct adapter;
    public boolean isLoading = false;
    /**
     * Set by loadPurchasedPlans when there are more than two purchased rows; it decides whether
     * the list gets a "more" link row.
     */
    public boolean hasMoreItems = false;
    public String lastSkuId = "";
    /**
     * Kept so the upgrade success event can dismiss the dialog that showExtendDialog opened.
     */
    public DialogBindExtendMemberProduct dialog;
    public boolean isPurchasing = false;
    /**
     * Localized prices from the SKU detail answers for the small, medium and large extension SKUs,
     * shown with a period suffix on the plan rows; empty until the first answers arrive.
     */
    public String price10Sku = "";
    public String price50Sku = "";
    public String price90Sku = "";
    /**
     * Counts the SKU detail answers in the current batch of three; reset to zero when the third
     * arrives.
     */
    public int loadedSkuCount = 0;

    public FragmentMemberExtendProduct() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 檢查BillingClient註冊以及連線結果
     * 這邊要接觸到不同的SKU主體
     * 回傳結果分別需要判讀不同的SKU
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FragmentInAppPurchaseProduct.EventGoogleBillingClientConnectSuccess event) {
        // Removing the sticky event keeps it from being delivered again on re-registration, which
        // would start another batch of three queries.
        EventBus.getDefault().removeStickyEvent(event);
        querySkuDetails2(extendSmallSku);
        querySkuDetails2(extendMediumSku);
        querySkuDetails2(extendLargeSku);

    }


    /**
     * 回傳針對不同的Sku Id 進行回傳資料
     * 由於此處共有10,50,90三款Sku所以要先抓取各自的資料，在進行更新UI
     */
    private void onSkuDetailsResult(String specificSkuId, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        Debug.logVerbose("取得GooglePlay商品內容 = " + new Gson().toJson(skuDetailsList));
        //更新基於不同Sku的價格顯示
        //當增加新的SkuId記得這邊也要擴充
        if(specificSkuId.equals(extendSmallSku)) {
            price10Sku = skuDetailsList.get(0).getPrice();
            loadedSkuCount++;
        }else if(specificSkuId.equals(extendMediumSku)){
            price50Sku = skuDetailsList.get(0).getPrice();
            loadedSkuCount++;
        }else if(specificSkuId.equals(extendLargeSku)){
            price90Sku = skuDetailsList.get(0).getPrice();
            loadedSkuCount++;
        }

        if(loadedSkuCount == 3){
            loadedSkuCount = 0;
            // Reuses hasMoreItems from the last purchase load, so the "more" link matches the
            // purchased rows already loaded.
            adapter.setPlanItems(getVisiblePlans(), buildPlanItems(hasMoreItems));

        }
    }



    /**
     * Builds the rows that follow the purchased plans, in a fixed order: an optional "more" link,
     * an image row, a notice line, the +10, +50 and +90 plan rows with their purchase handlers, a
     * footer notice and the terms link. The result also replaces the contents of the inherited
     * pendingPlans list.
     */
    public ArrayList<ItemPurchasePlanItem> buildPlanItems(boolean hasMoreItems) {
        ArrayList<ItemPurchasePlanItem> items = new ArrayList<>();



        // Callers pass false for an empty purchase list and after "more" is tapped, so the link is
        // left out in those cases.
        if (hasMoreItems)
            items.add(new ItemPurchasePlanItem(1, 0, "", context.getString(R.string.purchase_history) + "...", "", "", "", v -> onMoreClicked(v)));

        items.add(new ItemPurchasePlanItem(2, 2131230833, "", "", "", "", "", null));
        items.add(new ItemPurchasePlanItem(3, 0, "", context.getString(R.string.notice_extend) + "\n" + context.getString(R.string.needextend), "", "", "", null));

        // formatPlanTitle(10) gives "+10 " followed by the level description, so the adapter's
        // enlarged span over characters 0 to 3 covers "+10".
        items.add(new ItemPurchasePlanItem(4, 0, formatPlanTitle(10), "",
                withPeriodSuffix(price10Sku), "", "", v -> onPurchase10Clicked(v)));

        items.add(new ItemPurchasePlanItem(4, 0, formatPlanTitle(50), "",
                withPeriodSuffix(price50Sku), "", "", v -> onPurchase50Clicked(v)));

        items.add(new ItemPurchasePlanItem(4, 0, formatPlanTitle(90), "",
                withPeriodSuffix(price90Sku), "", "", v -> onPurchase90Clicked(v)));


        items.add(new ItemPurchasePlanItem(5, 0, "", context.getString(R.string.notice) + " :\n" + context.getString(R.string.notice_purchase_1) + "\n" + context.getString(R.string.notice_purchase_3) + "\n" + context.getString(R.string.notice_purchase_4), "", "", "", null));
        items.add(new ItemPurchasePlanItem(6, 0, "", context.getString(R.string.privacy_policy_4) + " & " + context.getString(R.string.privacy_policy_5), "", "", "", v -> onTermsClicked(v)));


        pendingPlans.clear();
        pendingPlans.addAll(items);

        return items;
    }


    /**
     * Returns the purchasePlans list itself; setPlanItems then copies its elements into the
     * adapter's own list.
     */
    public ArrayList<ItemPurchasePlanItem> getPlanItems() {
        return purchasePlans;
    }

    /**
     * Adds a row for each purchase with product type 2, no activation time, not replaced and use
     * type 4 whose product id matches one of the three extension SKUs; any other purchase is
     * skipped. Rows are appended, so the caller resets purchasePlans first. Example: three such
     * purchases give three rows and hasMoreItems true; two give false.
     */
    public void loadPurchasedPlans() {
        for(int i = 0; i < purchases.size(); i++){
            ResponseAllPurchasesInfoGet info = purchases.get(i);

            if(info.getProduct_type() == 2 && info.getActivateTime() == null && !info.isReplaced()){
                if(info.getUse_type() == 4){
                    int level = 0;
                    if(info.getProductId().equals(extendSmallSku))  level=10;
                    if(info.getProductId().equals(extendMediumSku)) level=50;
                    if(info.getProductId().equals(extendLargeSku))  level=90;
                    if(level > 0)
                        purchasePlans.add(new ItemPurchasePlanItem(0, 0, getExtendPlanTitle(level), info.getOrderId(), info.getProductId(), info.getProductId(), info.getOrderId(), null));
                }

            }

        }

        hasMoreItems = purchasePlans.size() > 2;
    }

    public String formatPlanTitle(int level) {
        return "+" + level + " " + context.getString(R.string.level_descr);
    }

    /**
     * Puts the family plan label first, e.g. level 90 gives the label, " +90 " and the
     * description; the adapter finds the '+' to enlarge that part.
     */
    @Override
    public String getExtendPlanTitle(int level) {
        return context.getString(R.string.family_plan) + " +" + level + " " + context.getString(R.string.level_descr);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        loadProductIds();

        // The adapter starts empty; rows appear only after a purchase refresh or a completed batch
        // of three SKU prices.
        adapter = new AdapterPurchaseProduct(view.getContext());
        rvMemberExtendsPlan.setLayoutManager(new LinearLayoutManager(view.getContext()));
        rvMemberExtendsPlan.setAdapter(adapter);
    }



    @Override
    public void refreshPurchases() {
        super.refreshPurchases();
    }

    @Override
    public void onPurchasesRefreshed(){
        // With no purchases, the waiting dialog closes and only the following rows are shown,
        // without a "more" link; the status bar event below is not posted in this case.
        if(purchases == null || purchases.size() == 0) {
            dismissWaitingDialog(null);
            adapter.setPlanItems(new ArrayList<>(), buildPlanItems(false));
            return;
        }

        // A fresh list keeps rows from an earlier refresh from being repeated.
        purchasePlans = new ArrayList<>();

        loadPurchasedPlans();
        adapter.setPlanItems(getVisiblePlans(), buildPlanItems(hasMoreItems));

        //更改狀態條顏色
        EventBus.getDefault().postSticky(new FragmentManagerDevices.EventUpdateStatusBarColor(false, R.color.color_main_background));
        dismissWaitingDialog(null);
    }




    /**
     * A non-static inner class, so it can call the fragment's getResources, enlargeSpan and
     * showExtendDialog. setPlanItems rebuilds its items list whole, and each row uses one of five
     * layouts chosen by its view type.
     */
    public class AdapterPurchaseProduct extends RecyclerView.Adapter<AdapterPurchaseProduct.ViewHolder> {
        public Context context;
        public ArrayList<ItemPurchasePlanItem> items;

        public AdapterPurchaseProduct(Context context){
            this.context = context;
            this.items = new ArrayList<>();
        }


        /**
         * Looks up only the views of the layout inflated for its own view type; every other view
         * field stays null, so a getter for another kind returns null.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            // Your holder should contain a member variable
            // for any view that will be set
            // as you render a row

            public int viewType;
            //item
            public ConstraintLayout container;
            public TextView titleView;
            public TextView subtitleView;
            public ImageView iconView;
            public TextView priceView;

            //Link
            public TextView linkView;

            //Image
            public ImageView imageView;

            //line
            public TextView lineView;

            //footer
            public TextView footerView;



            // We also create a constructor that accepts the entire item row
            // and does the view lookups to find each subview
            public ViewHolder(View itemView, int viewType) {
                // Stores the itemView in a public final member variable that can be used
                // to access the context from any ViewHolder instance.
                super(itemView);
                this.viewType = viewType;

                //Product
                if(viewType == 0 || viewType == 4){
                    container = itemView.findViewById(R.id.cl_all_container);
                    titleView = itemView.findViewById(R.id.tv_member_title);
                    subtitleView = itemView.findViewById(R.id.tv_member_sub_title);
                    iconView = itemView.findViewById(R.id.iv_member_icon);
                    priceView = itemView.findViewById(R.id.tv_member_price);
                }

                //Link
                if(viewType == 1 || viewType == 6){
                    linkView = itemView.findViewById(R.id.tv_link_title);
                }

                //Image
                if(viewType == 2){
                    imageView = itemView.findViewById(R.id.iv_function_demo_list);
                }

                //Line
                if(viewType == 3){
                    lineView = itemView.findViewById(R.id.tv_line_content);
                }

                //Footer
                if(viewType == 5){
                    footerView = itemView.findViewById(R.id.tv_foot_content);
                }


            }

            public ConstraintLayout getContainer() {
                return container;
            }

            public ImageView getIconView() {
                return iconView;
            }

            public TextView getPriceView() {
                return priceView;
            }

            public TextView getTitleView() {
                return titleView;
            }

            public TextView getLinkView() {
                return linkView;
            }

            public ImageView getImageView() {
                return imageView;
            }

            public TextView getLineView() {
                return lineView;
            }

            public TextView getFooterView() {
                return footerView;
            }

            public int getViewType() {
                return viewType;
            }
        }

        // Usually involves inflating a layout from XML and returning the holder
        @Override
        public AdapterPurchaseProduct.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // View types 0 and 4 share the product layout and 1 and 6 share the link layout; 2, 3
            // and 5 each have their own layout.
            View contactView = null;
            switch (viewType){
                case 0:
                case 4:
                    contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_plan_product, parent, false);
                    break;
                case 1:
                case 6:
                    contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_plan_link, parent, false);
                    break;
                case 2:
                    contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_plan_image, parent, false);
                    break;
                case 3:
                    contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_plan_line, parent, false);
                    break;
                case 5:
                    contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_plan_footer, parent, false);
                    break;
            }
            ViewHolder viewHolder = new ViewHolder(contactView, viewType);

            return viewHolder;
        }

        // Involves populating data into the item through holder
        @Override
        public void onBindViewHolder(AdapterPurchaseProduct.ViewHolder holder, final int position) {
            // Get the data model based on position
            ItemPurchasePlanItem item = items.get(position);

            //setting custom values for Viewholder
            switch (holder.getViewType()){
                //Product
                case 0:
                    // Purchased plan rows show the icon and hide the price, and a click opens the
                    // binding dialog for that purchase.
                    holder.getContainer().setBackgroundResource(R.drawable.background_member_purchased_plan);
                    holder.getIconView().setVisibility(View.VISIBLE);
                    holder.getPriceView().setVisibility(View.GONE);//設定為消失
                    // Enlarges three characters starting at the first '+', so a title containing "
                    // +10 " from getExtendPlanTitle gets "+10" enlarged.
                    int indexOfFirst3 = item.getTitle().indexOf("+");
                    holder.getTitleView().setText(enlargeSpan(item.getTitle(),indexOfFirst3,indexOfFirst3+3));

                    holder.getContainer().setOnClickListener((v) -> {
                        onPurchaseRecordClicked(position, item, v);
                    });
                    break;

                case 1:
                case 6:
                    // Link rows show the order id text underlined over its full length and use the
                    // item's own click listener.
                    SpannableString spString = new SpannableString(item.getOrderId());
                    spString.setSpan(new UnderlineSpan(), 0,spString.length(), 0);
                    holder.getLinkView().setText(spString);
                    holder.getLinkView().setOnClickListener(item.getClickListener());

                    break;

                case 2:
                    // The image row always shows the same demo drawable, whatever the item holds.
                    holder.getImageView().setImageDrawable(getResources().getDrawable(R.drawable.general_img_product_demo1));
                    break;
                case 3:
                    holder.getLineView().setText(item.getOrderId());
                    break;


                //PlanProduct
                case 4:

                    // Plan product rows show the price, hide the icon and enlarge the title's
                    // first three characters; the item's listener starts the matching purchase.
                    holder.getContainer().setBackgroundResource(R.drawable.background_member_extend_plan);
                    holder.getIconView().setVisibility(View.GONE);//設定為消失
                    holder.getPriceView().setVisibility(View.VISIBLE);

                    holder.getTitleView().setText(enlargeSpan(item.getTitle(),0,3));

                    holder.getContainer().setOnClickListener(item.getClickListener());
                    // Enlarges the part before the first dot, e.g. "NT$90.00" splits into "NT$90"
                    // and "00" and the first five characters are enlarged; text without a dot is
                    // not set here.
                    String[] arrayStrs = item.getProductId().split("\\.");
                    if(arrayStrs.length > 1){
                        int indexOfFirst = arrayStrs[0].length();
                        holder.getPriceView().setText(enlargeSpan(item.getProductId(),0,indexOfFirst));
                    }

                    break;
                case 5:
                    holder.getFooterView().setText(item.getOrderId());
                    break;
            }

        }

        // Return the total count of items
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The item's getIconResId value picks the view type: 0 to 5 map to themselves and 6
            // maps to 1, which uses the same link layout; any other value falls back to the
            // default type 0.
            int itemViewType = items.get(position).getIconResId();

            switch (itemViewType){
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
            }
            return super.getItemViewType(position);
        }

        // Add a method to replace the data set.  We will also take advantage of
        // `notifyDataSetChanged()` to refresh the view.
        public void setPlanItems(ArrayList<ItemPurchasePlanItem> addedPlans,
                                 ArrayList<ItemPurchasePlanItem> purchasedPlans) {

            //判定列表集合變數
            if (items == null) {
                items = new ArrayList<>();
            }

            items.clear();

            // ===== 第一區塊：純顯示 =====
            if (addedPlans != null && !addedPlans.isEmpty()) {
                items.addAll(addedPlans);
            }

            // ===== 第二區塊：邏輯方案（會觸發事件） =====
            items.addAll(purchasedPlans);

            notifyDataSetChanged();
        }





        /**
         * 購買記錄按鍵事件
         */
        private void onPurchaseRecordClicked(int position, ItemPurchasePlanItem planItem, View view) {
            Debug.logVerbose("上方購買紀錄按鈕事件 = " + position);
            Debug.logVerbose("上方購買紀錄按鈕事件 = " + planItem.getSkuId());
            showExtendDialog(planItem.getReferenceId(),planItem.getSkuId());

        }

    }







    /**
     * Shows the full purchasePlans list on top and rebuilds the lower rows without the "more"
     * link.
     */
    private void onMoreClicked(View view) {
        Debug.logVerbose("點擊More事件__將上方列表展開");
        adapter.setPlanItems(getPlanItems(), buildPlanItems(false));
    }

    /**
     * Passes the small extension SKU to the inherited querySkuDetails; the medium and large
     * handlers below do the same with their own SKUs.
     */
    private void onPurchase10Clicked(View view) {
        Debug.logVerbose("開始購買10人方案 = " + WrapperBilling.Revenuecat.getRevenuecatUserId());
        //此處要依照方案給予不同SKU
        querySkuDetails(extendSmallSku);
    }
    private void onPurchase50Clicked(View view) {
        Debug.logVerbose("開始購買50人方案 = " + WrapperBilling.Revenuecat.getRevenuecatUserId());
        //此處要依照方案給予不同SKU
        querySkuDetails(extendMediumSku);
    }
    private void onPurchase90Clicked(View view) {
        Debug.logVerbose("開始購買90人方案 = " + WrapperBilling.Revenuecat.getRevenuecatUserId());
        //此處要依照方案給予不同SKU
        querySkuDetails(extendLargeSku);
    }

    private void onTermsClicked(View view) {
        Debug.logVerbose("進入使用條款與相關規定頁面");
        // Opens the privacy policy page in a web view fragment by posting a switch event, with the
        // privacy_policy_3 string as its title and a white color.
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentWebView.newInstance(getString(R.string.privacy_policy_3), "https://www.company.example/pages.php?pa=privacy_policy", R.color.white)));
    }


    /**
     * Queries details of one in-app SKU. The lambda captures sku so that onSkuDetailsResult can
     * tell which of the three answers arrived, since they can come back in any order.
     */
    public void querySkuDetails2(String sku) {
        List<String> skuList = new ArrayList<>(1);
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(
                params.build(),
                (billingResult, skuDetailsList) -> onSkuDetailsResult(sku, billingResult, skuDetailsList));
    }



    /**
     * Marker event that carries no data; receiving it dismisses the binding dialog and refreshes
     * purchases.
     */
    public static class EventUpgradeExtendMemberSuccess {

    }

    /**
     * 顯示擴充人數方案的綁定Dialog
     */
    private void showExtendDialog(String referenceId, String skuID) {
        // Returns without showing anything when the fragment is detached, since the dialog needs a
        // context.
        if(getContext() == null)                        return;
        Debug.logVerbose("顯示擴充人數方案Dialog = " + referenceId);
        Debug.logVerbose("顯示擴充人數方案Dialog = " + skuID);
        dialog = DialogBindExtendMemberProduct.newInstance(getContext(), referenceId, skuID);
        dialog.setTitleText(getString(R.string.dialog_member_extend_orderTitle));
        dialog.showDialog(getChildFragmentManager());
    }

    /**
     * 擴充方案完成後關閉dialog並重新取得方案，清除sticky事件
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventUpgradeExtendMemberSuccess event) {
        // The sticky event is removed first so it is not handled again after re-registration;
        // dialog is the one showExtendDialog stored.
        EventBus.getDefault().removeStickyEvent(event);
        dialog.dismissAllowingStateLoss();
        refreshPurchases();
    }

}

/*
 * Lists the WiFi service plans the user owns and the plan that can be bought, and handles the
 * purchase flow for one fixed in-app product. When purchases are refreshed, matching owned orders
 * become clickable rows, and a fixed set of info, purchase and terms rows is built below them.
 * Once the billing client connects, the product's price is queried, and the list is rebuilt so the
 * price shows in the purchase row. Clicking an owned row opens DialogBindWifiServiceProduct. A
 * sticky upgrade-success event closes that dialog and refreshes purchases again.
 * AdapterPurchaseProduct draws every row, choosing a layout from each item's type number.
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

public class FragmentWifiServiceProduct extends FragmentInAppPurchaseProduct {
    /**
     * Created in onViewCreated; the refresh and price callbacks below call it, so they need the
     * view to exist first.
     */
    public AdapterPurchaseProduct adapter;
    public boolean isRefreshing = false;
    public boolean showMoreItem = false; // true: 在方案列表上方加入「More」項目
    public String orderId = "";
    @BindView(2131362804)
    SwipeRefreshLayout swipeRefreshPlans;
    @BindView(2131362709)
    RecyclerView rvMemberExtendsPlan;
    @BindView(2131362628)
    ProgressBar pbMemberExtendLoading;
    public boolean isPurchasing = false;
    /**
     * Empty until the first price query returns; the purchase row shows it through
     * withPeriodSuffix.
     */
    public String productPrice = "";
    /**
     * Counts price results for the tracked SKU since the last rebuild; it goes back to 0 as soon
     * as a rebuild happens.
     */
    public int priceQueryCount = 0;

    /**
     * Set only by showPlanDialog; the upgrade-success handler dismisses whatever dialog is stored
     * here.
     */
    public DialogBindWifiServiceProduct dialog;

    public FragmentWifiServiceProduct() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * 升級方案成功事件
     */
    public static class EventUpgradeExtendMemberSuccess {
        public EventUpgradeExtendMemberSuccess() {

        }
    }

    /**
     * 升級方案成功後關閉Dialog並重新取得購買紀錄
     *
     * @param event 升級方案成功
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FragmentWifiServiceProduct.EventUpgradeExtendMemberSuccess event) {
        // The event is sticky, so it is removed here to stop it from being delivered again to a
        // later subscriber.
        EventBus.getDefault().removeStickyEvent(event);
        dialog.dismissAllowingStateLoss();
        refreshPurchases();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is rebuilt with each new view, and rvMemberExtendsPlan has been bound by
        // this point through the parent's onViewCreated.
        adapter = new AdapterPurchaseProduct(view.getContext());
        rvMemberExtendsPlan.setLayoutManager(new LinearLayoutManager(view.getContext()));
        rvMemberExtendsPlan.setAdapter(adapter);
    }

    @Override
    public void refreshPurchases() {
        super.refreshPurchases();
    }

    @Override
    public void onPurchasesRefreshed() {
        // With no purchases there are no owned rows, so the list holds only the fixed rows and
        // never the "More" row, whatever showMoreItem says.
        if (purchases == null || purchases.size() == 0) {
            dismissWaitingDialog(null);
            adapter.updateItems(new ArrayList<>(), buildPlanItems(false));
            return;
        }
        // A fresh list on each refresh keeps owned rows from piling up across repeated refreshes.
        purchasePlans = new ArrayList<>();

        addOwnedPlanItems();
        // getVisiblePlans decides which owned rows go on top; the fixed rows follow, with the
        // "More" row at their head when showMoreItem is true.
        adapter.updateItems(getVisiblePlans(), buildPlanItems(this.showMoreItem));
        EventBus.getDefault().postSticky(new FragmentManagerDevices.EventUpdateStatusBarColor(false, 2131099747));
        dismissWaitingDialog(null);
    }

    public void addOwnedPlanItems() {
        for (int n = 0; n < purchases.size(); n++) {
            ResponseAllPurchasesInfoGet p = (ResponseAllPurchasesInfoGet) purchases.get(n);
            // An order qualifies only when all five checks pass: product type 2, no activate time,
            // not replaced, use type 5, and a product id equal to record3MonthsSku. For example,
            // an order that has already been activated is left out even if its SKU matches.
            if (p.getProduct_type() == 2 && p.getActivateTime() == null && !p.isReplaced() && p.getUse_type() == 5 && p.getProductId().equals(record3MonthsSku)) {
                // Each owned row uses type 0, which gives it the clickable record layout; a click
                // passes this row's reference and SKU ids to showPlanDialog.
                purchasePlans.add(new ItemPurchasePlanItem(0, 0, getActivatedLabel(), p.getOrderId(), p.getProductId(), p.getProductId(), p.getOrderId(), null));
            }
        }
    }

    /**
     * Builds the bottom rows in a fixed order: an optional "More" link (type 1), an image (2), a
     * record text (3), the purchase row (4), a summary (5) and the terms link (6). The first
     * constructor argument is what getItemViewType reads to pick each layout.
     */
    public ArrayList buildPlanItems(boolean showAll) {
        ArrayList<ItemPurchasePlanItem> planItems = new ArrayList<>();
        // Adds the "More" row only when showAll is true; clicking it runs expandTopList.
        if (showAll)
            planItems.add(new ItemPurchasePlanItem(1, 0, "", "", context.getString(2131887551) + "...", "", "", v -> expandTopList(v)));
        planItems.add(new ItemPurchasePlanItem(2, 2131230833, "", "", "", "", "", null));
        planItems.add(new ItemPurchasePlanItem(3, 0, "", "", context.getString(2131887485) + "\n" + context.getString(2131887268), "", "", null));
        // The purchase row shows the stored price. Before a price result arrives productPrice is
        // empty, so only the suffix added by withPeriodSuffix appears.
        planItems.add(new ItemPurchasePlanItem(4, 0, getPlanLabel(3), "", withPeriodSuffix(productPrice), "", "", v -> startPurchaseUpgrade(v)));
        planItems.add(new ItemPurchasePlanItem(5, 0, "", "", context.getString(2131887556) + " :" + "\n" + context.getString(2131887774) + "\n" + context.getString(2131887775), "", "", null));
        planItems.add(new ItemPurchasePlanItem(6, 0, "", "", context.getString(2131886855) + "&" + context.getString(2131886856), "", "", v -> openTermsPage(v)));
        // pendingPlans is replaced with the same rows that are returned, so both always hold the
        // latest bottom list.
        this.pendingPlans.clear();
        this.pendingPlans.addAll(planItems);
        return planItems;
    }

    public final ArrayList getPlanItems() {
        return purchasePlans;
    }

    public final String getPlanLabel(int skuType) {
        return context.getString(2131887614);
    }

    public final String getActivatedLabel() {
        return context.getString(2131887613);
    }

    /**
     * Shows every owned plan row on top and rebuilds the bottom rows without the "More" link, so
     * the link vanishes after one click.
     */
    private void expandTopList(View view) {
        Debug.logVerbose("點擊More事件__將上方列表展開");
        adapter.updateItems(getPlanItems(), buildPlanItems(false));
    }

    /**
     * 進入使用條款與相關規定頁面
     */
    private void openTermsPage(View view) {
        Debug.logVerbose("進入使用條款與相關規定頁面");
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentWebView.newInstance(getString(2131887617), "https://www.vendor.example/pages.php?pa=privacy_policy", R.color.white)));
    }

    /**
     * 開始購買wifi升級方案
     */
    private void startPurchaseUpgrade(View view) {
        String currentExtendSkuId = record3MonthsSku;
        Debug.logVerbose("開始購買wbt升級wifi方案 = " + WrapperBilling.Revenuecat.getRevenuecatUserId());
        // The purchase starts from the same fixed SKU as the price query, record3MonthsSku.
        querySkuDetails(currentExtendSkuId);
    }

    /**
     * 取得商品價格後做事
     */
    private void onSkuDetailsResult(String currentSkuId, BillingResult billingResult, List list) {
        Debug.logVerbose("取得GooglePlay商品內容 = " + new Gson().toJson(list));
        // An empty or null result returns early and leaves the shown price and the counter
        // unchanged.
        if (list == null || list.isEmpty()) return;
        Debug.logVerbose("Product Price = " + ((SkuDetails) list.get(0)).getPrice());
        // Only the first SkuDetails is read. A result for any other SKU leaves the price and the
        // counter untouched, so it never triggers a rebuild.
        if (currentSkuId.equals(record3MonthsSku)) {
            productPrice = ((SkuDetails) list.get(0)).getPrice();
            priceQueryCount++;
        }

        // Starting from 0, one matching result raises the counter to 1; it is reset to 0 and the
        // list is rebuilt with the new price. Each later matching result repeats this cycle.
        if (priceQueryCount == 1) {
            priceQueryCount = 0;
            adapter.updateItems(getVisiblePlans(), buildPlanItems(showMoreItem));
        }

    }

    /**
     * Google Billing 連線成功後查詢商品價格
     *
     * @param event 連線成功
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FragmentInAppPurchaseProduct.EventGoogleBillingClientConnectSuccess event) {
        EventBus.getDefault().removeStickyEvent(event);
        // Querying only after the connection event ensures billingClient is connected before
        // querySkuDetailsAsync runs.
        queryProductDetails(record3MonthsSku);
    }

    /**
     * 取得商品價格
     *
     * @param currentExtendSkuId 商品ID
     */
    public void queryProductDetails(String currentExtendSkuId) {
        List<String> skuList = new ArrayList<>();
        skuList.add(currentExtendSkuId);
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        // Asks for a single one-time product of type "inapp", not a subscription.
        builder.setSkusList(skuList).setType("inapp");
        // The lambda keeps the requested SKU id so the callback can tell which product the result
        // belongs to.
        billingClient.querySkuDetailsAsync(builder.build(), (billingResult, list) -> onSkuDetailsResult(currentExtendSkuId, billingResult, list));
    }

    public static void showPurchasedPlanDialog(FragmentWifiServiceProduct fragment, String orderId, String productId) {
        fragment.showPlanDialog(orderId, productId);
    }

    /**
     * 顯示方案Dialog
     */
    public final void showPlanDialog(String orderId, String productId) {
        // Returns without showing anything when the fragment is not attached, since the dialog
        // needs a context.
        if (getContext() == null) return;
        Debug.logVerbose("顯示方案Dialog orderID = " + orderId);
        Debug.logVerbose("顯示方案Dialog productID = " + productId);
        // Kept in the dialog field so the upgrade-success event can dismiss this same dialog
        // later.
        dialog = DialogBindWifiServiceProduct.newInstance(getContext(),
                orderId,
                productId);
        dialog.setTitleText(getString(2131887370));
        dialog.showDialog(getChildFragmentManager());
    }

    /**
     * Draws one mixed list: owned plan rows followed by the fixed rows. Each row's layout is
     * chosen from its item's type number.
     */
    public class AdapterPurchaseProduct extends RecyclerView.Adapter<AdapterPurchaseProduct.ViewHolder> {
        public ArrayList items;
        public Context context;

        public AdapterPurchaseProduct(Context context) {
            this.context = context;
            this.items = new ArrayList();
        }

        /**
         * Replaces all rows: top items first when present, then every bottom item. bottom must not
         * be null, because addAll throws on a null collection.
         */
        public void updateItems(ArrayList top, ArrayList bottom) {
            if (this.items == null) this.items = new ArrayList();
            this.items.clear();
            if (top != null && top.size() > 0) this.items.addAll(top);
            this.items.addAll(bottom);
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Types 0 and 4 share one layout, as do 1 and 6. The holder looks up only the views of
            // its own type.
            switch (viewType) {
                case 0:
                case 4:
                    view = LayoutInflater.from(parent.getContext()).inflate(2131558584, parent, false);
                    return new ViewHolder(view, viewType);
                case 1:
                case 6:
                    view = LayoutInflater.from(parent.getContext()).inflate(2131558581, parent, false);
                    return new ViewHolder(view, viewType);
                case 2:
                    view = LayoutInflater.from(parent.getContext()).inflate(2131558583, parent, false);
                    return new ViewHolder(view, viewType);
                case 3:
                    view = LayoutInflater.from(parent.getContext()).inflate(2131558580, parent, false);
                    return new ViewHolder(view, viewType);
                case 5:
                    view = LayoutInflater.from(parent.getContext()).inflate(2131558582, parent, false);
                    return new ViewHolder(view, viewType);
            }
            return new ViewHolder(null, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The holder's type, not the item's, picks the branch; both come from getItemViewType,
            // so they match.
            ItemPurchasePlanItem item = (ItemPurchasePlanItem) this.items.get(position);
            switch (holder.getViewType()) {
                case 0:
                    ViewHolder.getContainer(holder).setBackgroundResource(2131231590);
                    ViewHolder.getIcon(holder).setVisibility(View.VISIBLE);
                    ViewHolder.getDiscountText(holder).setVisibility(View.GONE);
                    // The title goes through enlargeSpan over its first character.
                    ViewHolder.getTitleText(holder).setText(enlargeSpan(item.getTitle(),0,1));
                    // The position is captured at bind time and is used only in logging.
                    ViewHolder.getContainer(holder).setOnClickListener(v -> onRecordButtonClicked(position, item, v) );
                    break;
                case 1:
                case 6:
                    // The text is underlined across its full length so the row reads as a link;
                    // the click handler comes from the item.
                    SpannableString link = new SpannableString(item.getProductId());
                    link.setSpan(new UnderlineSpan(), 0, link.length(), 0);
                    ViewHolder.getLinkText(holder).setText(link);
                    ViewHolder.getLinkText(holder).setOnClickListener(item.getClickListener());
                    break;
                case 4:
                    ViewHolder.getContainer(holder).setBackgroundResource(2131231573);
                    ViewHolder.getIcon(holder).setVisibility(View.GONE);
                    ViewHolder.getDiscountText(holder).setVisibility(View.VISIBLE);
                    ViewHolder.getTitleText(holder).setText(enlargeSpan(item.getTitle(),0,1));
                    ViewHolder.getContainer(holder).setOnClickListener(item.getClickListener());

                    // The text is split at the first dot to find the part before it. For example,
                    // "12.99" splits into "12" and "99", so prefixLength is 2 and those first two
                    // characters go to enlargeSpan. Text without a dot keeps the discount view's
                    // old text.
                    String[] s = item.getProductId().split("\\.");
                    if(s.length > 1){
                        int prefixLength = s[0].length();

                        ViewHolder.getDiscountText(holder).setText(enlargeSpan(item.getProductId(),0,prefixLength));//discount Text
                    }

                    break;
                case 2:
                    ViewHolder.getImage(holder).setImageDrawable(getResources().getDrawable(2131231356));
                    break;
                case 3:
                    ViewHolder.getRecordText(holder).setText(item.getProductId());
                    break;
                case 5:
                    ViewHolder.getSummaryText(holder).setText(item.getProductId());
            }
        }

        /**
         * Opens the plan dialog for the owned row that was tapped.
         */
        private void onRecordButtonClicked(int position, ItemPurchasePlanItem item, View v) {
            Debug.logVerbose("上方購買紀錄按鈕事件 = " + position);
            Debug.logVerbose("上方購買紀錄按鈕事件 = " + item.getSkuId());
            showPurchasedPlanDialog(FragmentWifiServiceProduct.this, item.getReferenceId(), item.getSkuId());
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Items of type 1 and type 6 both map to view type 1, so the "More" and terms links
            // share one layout and one binding branch.
            switch (((ItemPurchasePlanItem) this.items.get(position)).getIconResId()) {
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
                    // Any other type number falls back to the default view type of
                    // RecyclerView.Adapter.
                    return super.getItemViewType(position);
            }
        }

        /**
         * Fields that do not belong to this holder's view type stay null, so callers must pick
         * getters that match getViewType.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public int viewType;

            // 上方購買項目
            public ConstraintLayout container;
            public TextView titleText;
            public TextView priceText;
            public ImageView icon;


            public TextView linkText;

            public ImageView image;

            // 上方購買項目
            public TextView discountText;

            public TextView recordText;

            // 敘述
            public TextView summaryText;

            public ViewHolder(View itemView, int viewType) {
                super(itemView);
                this.viewType = viewType;

                // 上方購買項目
                if (viewType == 0 || viewType == 4) {
                    container = itemView.findViewById(2131362057);
                    titleText = itemView.findViewById(2131363031);
                    priceText = itemView.findViewById(2131363029);
                    icon = itemView.findViewById(2131362316);
                    discountText = itemView.findViewById(2131363030);
                }

                //  管理行為項目
                if (viewType == 1 || viewType == 6) {
                    linkText = itemView.findViewById(2131363027);
                }

                if (viewType == 2) {
                    image = itemView.findViewById(2131362328);
                }

                if (viewType == 3) {
                    recordText = itemView.findViewById(2131363026);
                }

                // 敘述
                if (viewType == 5) {
                    summaryText = itemView.findViewById(2131363028);
                }
            }

            // 上方購買項目
            public static ConstraintLayout getContainer(ViewHolder holder) {
                return holder.container;
            }

            public static ImageView getIcon(ViewHolder holder) {
                return holder.icon;
            }

            public static TextView getDiscountText(ViewHolder holder) {
                return holder.discountText;
            }

            public static TextView getTitleText(ViewHolder holder) {
                return holder.titleText;
            }

            // 管理行為項目
            public static TextView getLinkText(ViewHolder holder) {
                return holder.linkText;
            }

            public static ImageView getImage(ViewHolder holder) {
                return holder.image;
            }

            public static TextView getRecordText(ViewHolder holder) {
                return holder.recordText;
            }

            // 敘述
            public static TextView getSummaryText(ViewHolder holder) {
                return holder.summaryText;
            }

            public int getViewType() {
                return viewType;
            }
        }
    }

}

/*
 * Runs a subscription screen for two widget plans, monthly and yearly, on top of the Play Billing
 * client and EventBus. Setup runs as a chain: onViewCreated builds the list and the client,
 * onStart opens the connection, and a successful connection posts a sticky event whose handler
 * queries prices and posts a refresh event. A list tap arrives as an event and starts a plain
 * purchase, or an upgrade or downgrade dialog when the other plan is held. Results return through
 * one listener that deduplicates and acknowledges, then delayed refreshes update the held-plan
 * flags and clear the flow state shared across callbacks.
 */
package tw.evvedor.widget

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import butterknife.Unbinder

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.google.common.collect.ImmutableList
import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import tw.selvitro.model.billing.WrapperBilling
import tw.evvedor.DialogMessage
import tw.evvedor.FragmentAccountManage
import tw.evvedor.FragmentBasic
import tw.evvedor.R
import tw.evvedor.events.CurrentFragmentSwitchEvent
import tw.evvedor.events.PtFragmentTitleUpdate
import tw.evvedor.model.billing.BillingSkuInfoBuilder
import tw.evvedor.model.wrapper.SharedPreferencesDatabase
import tw.lanmeto.action.data.IActionInfo
import tw.lanmeto.action.data.IActionResponse
import tw.lanmeto.log.Debug

/**
 * The two constructor flags seed subscribedMonth and subscribedYear, which steer purchase routing
 * and onDestroy; the adapter's own flags come from stored user info instead.
 */
class FragmentWidgetBilling(
    isSubscribe1MonthWidget: Boolean,
    isSubscribe1YearWidget: Boolean
) : FragmentBasic() {
    /**
     * Built in init and passed to the BillingClient in initBillingClient, so it exists before the
     * client is built; every purchase update for this screen lands here.
     */
    private var purchasesUpdatedListener: PurchasesUpdatedListener
    /**
     * Set on the first OK update of a flow and cleared only by a finished or failed acknowledge or
     * a new product tap, so further updates in that window are ignored.
     */
    private var purchasesHandled: Boolean = false
    var unbinder: Unbinder? = null
    private var appContext: Context? = null
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var listView: ListView? = null
    private var actionButton: Button? = null
    private var dialogMessage: DialogMessage? = null
    /**
     * Filled from BillingSkuInfoBuilder in onViewCreated; the price query later writes product
     * details into its first two entries by position.
     */
    private var skuInfoList: MutableList<WrapperBilling.SkuInfo>? = null
    private var adapter: AdapterWidgetBilling? = null
    private var retryCount = 0
    private var retryPending = false
    private var downgrading = false
    private var upgrading = false
    /**
     * Set on each product tap; refreshAfterPurchase reads it to tell a monthly from a yearly plain
     * purchase.
     */
    private var selectedProductId: String = ""
    /**
     * Token of the plan being replaced; queryUpgradeDetails reloads it from stored user info
     * before building the update params.
     */
    internal var oldPurchaseToken: String = ""
    /**
     * Order ids already seen in the current flow, stored as both key and value so the map acts as
     * a seen set; cleared on each tap and before each flow launch.
     */
    internal val handledPurchases: HashMap<String, String> = HashMap()
    private var billingClient: BillingClient? = null
    /**
     * Both plan flags change only in refreshAfterPurchase, after an acknowledge result comes back.
     */
    private var subscribedMonth = isSubscribe1MonthWidget
    private var subscribedYear = isSubscribe1YearWidget

    init {
        // 初始化系統訂閱監聽器
        purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                // Only the first OK callback of a flow is processed; the gate reopens in
                // refreshAfterPurchase, after a failed acknowledge, or on the next tap.
                if (purchasesHandled) {
                    return@PurchasesUpdatedListener
                }
                purchasesHandled = true
                for (purchase in purchases) {
                    // 確定是否要處理 purchase 或 抑制重複呼叫
                    if (handledPurchases[purchase.orderId] == null) {
                        handledPurchases[purchase.orderId ?: ""] = purchase.orderId ?: ""
                    } else {
                        continue
                    }

                    // 確保購買狀態確實為已購買
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        // During an upgrade or downgrade the purchase is acknowledged even when
                        // Play already reports it acknowledged; a plain purchase is acknowledged
                        // only if not yet done.
                        if (downgrading || upgrading) {
                            Debug.logVerbose("Widget訂閱首頁__升降級付費完成 = ${purchase.orderId}")
                            retryCount = 0
                            retryPending = false
                            acknowledgePurchase(purchase)
                        } else if (!purchase.isAcknowledged) {
                            Debug.logVerbose("Widget訂閱首頁__一般購買付費完成 = ${purchase.orderId}")
                            retryCount = 0
                            retryPending = false
                            acknowledgePurchase(purchase)
                        }
                    }
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                // 使用者取消購物流程
                Debug.logVerbose("Widget訂閱首頁__Google play 使用者取消購買")
                // Cancelling clears only the direction flags; purchasesHandled keeps its value
                // until the next product tap resets it.
                upgrading = false
                downgrading = false
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Only view lookups happen here; list and billing setup wait for onViewCreated, where
        // context and activity are checked first.
        val view = inflater.inflate(R.layout.fragment_widget_billing, container, false)
        titleView = view.findViewById(R.id.tv_title)
        subtitleView = view.findViewById(R.id.tv_subtitle)
        listView = view.findViewById(R.id.list_view_promo)
        actionButton = view.findViewById(R.id.btn_action)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()

        // 如果沒有訂閱任何專案，回到帳號管理首頁
        if (!subscribedYear && !subscribedMonth) {
            // Leaving while neither plan is held sends the user back to the account management
            // screen; holding either plan skips the switch.
            EventBus.getDefault().post(CurrentFragmentSwitchEvent(FragmentAccountManage(), true))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        unbinder?.unbind()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventRefreshUI?) {
        // The event is sticky, so it is removed first to stop a later registration from replaying
        // the refresh.
        EventBus.getDefault().removeStickyEvent(event)
        // 刷新 UI
        adapter!!.updateItems(skuInfoList!!)
        // Android SDK 35 以上切換一次全螢幕旗標
        if (Build.VERSION.SDK_INT >= 35) {
            // On API 35 and above the fullscreen flag is set and then cleared at once, so the
            // window ends without it after one flag change.
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    override fun onStart() {
        super.onStart()
        // EventBus throws on a second register of the same subscriber, so the check lets onStart
        // run more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Posted sticky so the title reaches a subscriber that registers after this post; the next
        // call then opens the billing connection.
        EventBus.getDefault().postSticky(PtFragmentTitleUpdate(getString(R.string.action_info)))

        // 連接 Google Play 伺服器
        unregisterStateListener()
    }

    /**
     * Runs before onStart, so the client built at its end is ready when onStart connects. Missing
     * context, activity or stored user info stops setup after logging, leaving no list adapter and
     * no client.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appContext = context
        val activity = activity
        if (appContext == null || activity == null) {
            Debug.invalidPrecondition()
            return
        }
        initClickListeners()
        // Both header texts get underline paint through strikeThrough.
        strikeThrough(titleView)
        strikeThrough(subtitleView)
        // 讀取使用者資訊
        val userInfo =
            SharedPreferencesDatabase.getInstance().getWithLoadUserInfo()
        if (userInfo == null) {
            Debug.invalidPrecondition()
            return
        }
        // The list starts with static promo entries; prices are filled in later through the
        // connection event.
        skuInfoList = BillingSkuInfoBuilder.getPromoSkus()
        // Highlight flags for the adapter come from stored user info and may differ from the
        // constructor flags kept in subscribedMonth and subscribedYear.
        adapter = AdapterWidgetBilling(
            activity,
            skuInfoList!!, userInfo.isSubscribe1MonthWidget,
            userInfo.isSubscribe1YearWidget
        )
        listView!!.adapter = adapter
        // 初始化 BillingClient
        initBillingClient()
    }

    // 為文字加上底線
    fun strikeThrough(textView: TextView?) {
        if (appContext == null || textView == null) {
            Debug.invalidPrecondition()
            return
        }
        val paint = textView.paint
        if (paint == null) {
            Debug.invalidPrecondition()
            return
        }
        // Plain assignment, not a bitwise or, so underline becomes the only paint flag set.
        paint.flags = Paint.UNDERLINE_TEXT_FLAG
    }

    fun getBillingClient(): BillingClient? {
        return billingClient
    }

    fun initBillingClient() {
        // Built only once and only while attached to an activity; later calls leave the existing
        // client in place.
        if (billingClient == null && activity != null) {
            billingClient = BillingClient.newBuilder(requireActivity())
                .setListener(purchasesUpdatedListener).enablePendingPurchases().build()
        }
    }

    private fun initClickListeners() {
        // Restores earlier subscriptions through WrapperBilling; both callbacks only dismiss the
        // waiting dialog and leave the list and plan flags untouched.
        actionButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 恢復訂閱購買
                val params = tw.evvedor.model.billing.WrapperBilling.ResumePurchases.ActionInfo(
                    WrapperBilling.SkuType("subs")
                )
                tw.evvedor.model.billing.WrapperBilling.resumePurchases(
                    params,
                    object : tw.evvedor.model.billing.WrapperBilling.BillingAction.ActionCallback<tw.evvedor.model.billing.WrapperBilling.ResumePurchases.ActionInfo>() {
                        override fun onFailure(
                            actionInfo: IActionInfo<tw.evvedor.model.billing.WrapperBilling.ResumePurchases.ActionInfo>,
                            t: Throwable
                        ) {
                            dismissWaitingDialog(null)
                            return
                        }

                        override fun onResponse(
                            actionInfo: IActionInfo<tw.evvedor.model.billing.WrapperBilling.ResumePurchases.ActionInfo>,
                            response: IActionResponse<Void>?, actionResult: Int
                        ) {
                            dismissWaitingDialog(null)
                            return
                        }
                    })
            }
        })
    }

    fun isMonthSubscribed(): Boolean {
        return subscribedMonth
    }

    fun isYearSubscribed(): Boolean {
        return subscribedYear
    }

    // 以狀態監聽器連接 Google Play 伺服器
    fun unregisterStateListener() {
        // Called from onStart; does nothing until initBillingClient has built the client.
        if (billingClient == null) {
            return
        }
        // The setup result arrives on billingStateListener, which starts the price query on
        // success.
        billingClient?.startConnection(billingStateListener)
    }

    private val billingStateListener: BillingClientStateListener = object : BillingClientStateListener {
        override fun onBillingServiceDisconnected() {
            Debug.logVerbose("Widget訂閱首頁__連接GooglePlay伺服器失敗")
        }

        // Only OK posts the connect event, sticky so its handler still runs if registered later;
        // any other code or a disconnect only logs, and nothing retries here.
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Debug.logVerbose("Widget訂閱首頁__連接GooglePlay伺服器成功 = " + billingResult.responseCode)
                // 連接成功
                // 發布事件
                EventBus.getDefault().postSticky(EventGoogleBillingClientConnectSuccess())
            }
        }
    }

    private fun showPurchaseDialog(
        newProductId: String,
        isUpGrade: Boolean,
        isDownGrade: Boolean
    ) {
        // Defaults are the upgrade texts and mode; only isDownGrade swaps them, so isUpGrade
        // affects just the stored direction.
        var tempTitle = getString(R.string.title_purchase_upgrade)
        var tempMessage = getString(R.string.message_purchase_upgrade)
        var replacementMode = BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_FULL_PRICE // 升級時全額收費
        // 降級時
        if (isDownGrade) {
            tempTitle = getString(R.string.title_purchase_downgrade)
            tempMessage = getString(R.string.message_purchase_downgrade)
            replacementMode =
                    BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION // 降級時依剩餘時間按比例計算
        }
        dialogMessage = DialogMessage.create()
        // Direction is stored before the dialog shows, so the purchase listener and
        // refreshAfterPurchase know how to treat the result.
        upgrading = isUpGrade
        downgrading = isDownGrade
        // Not cancelable, so the dialog closes only through a button that either starts the flow
        // or clears the direction flags.
        dialogMessage?.setCancelable(false)
        dialogMessage?.setTitleText(tempTitle)
            ?.setMessage(tempMessage)
            ?.setPositiveButton(getString(R.string.ok)) { view: View? ->
                dialogMessage?.dismiss()
                // The dialog closes first; the replacement flow starts once product details
                // return.
                queryUpgradeDetails(oldPurchaseToken, newProductId, replacementMode)
            }
            ?.setNegativeButton(getString(R.string.btn_cancel)) { view: View? ->
                upgrading = false
                downgrading = false
                dialogMessage?.dismiss()
            }
        // 顯示升降級 Dialog
        dialogMessage?.showDialog(childFragmentManager)
    }

    // 確認訂閱 ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private fun acknowledgePurchase(purchase: Purchase) {
        // 先向 Google Play 確認已收到訂單
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken).build()
        // The waiting dialog stays up through acknowledge and the later refresh; each of the three
        // branches in the acknowledge listener dismisses it.
        showWaitingDialog(null)
        // Acknowledge is sent one second later on the main thread; with the two-second delay in
        // refreshAfterPurchase the screen updates about three seconds after the purchase callback
        // plus the acknowledge round trip.
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                getBillingClient()!!.acknowledgePurchase(
                    acknowledgePurchaseParams,
                    createAcknowledgeListener(purchase)
                )
            }
        }, 1000)
    }

    private fun createAcknowledgeListener(purchase: Purchase): AcknowledgePurchaseResponseListener {
        return AcknowledgePurchaseResponseListener { billingResult: BillingResult ->
            // 判斷回傳代碼
            if (billingResult.responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                // SERVICE_UNAVAILABLE is handled like success: plan flags are still updated and
                // the widgets told to refresh.
                Debug.logError(
                    "Widget訂閱首頁__Acknowledge結果__SERVICE_UNAVAILABLE, " + purchase.orderId
                )
                // 延遲後刷新畫面
                refreshAfterPurchase(purchase)
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Debug.logError("Widget purchase acknowledge 成功 =  " + billingResult.responseCode)
                // 確認收到訂單後在刷新顯示訊息
                refreshAfterPurchase(purchase)
            } else {
                // 確認訂單失敗
                Debug.logError("Widget purchase acknowledge fail, " + Gson().toJson(billingResult))
                // Any other code leaves the plan flags unchanged and, two seconds later, reopens
                // the purchase gate so a later update can be handled.
                Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                    override fun run() {
                        // 刷新顯示訊息
                        purchasesHandled = false
                        adapter?.notifyDataSetChanged()
                        dismissWaitingDialog(null)
                    }
                }, 2000)
            }
        }
    }

    // 點擊產品訂閱 ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private fun queryNewProductDetails(productId: String) {
        // 查詢商品資訊
        val productList = ImmutableList.of(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId).setProductType(BillingClient.ProductType.SUBS).build()
        )
        // Queries one subscription product and launches a plain purchase flow; an empty result
        // ends silently, and no waiting dialog was shown for it.
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder().setProductList(productList).build()
        billingClient!!.queryProductDetailsAsync(queryProductDetailsParams) { billingResult: BillingResult, productDetailsList: List<ProductDetails> ->
            if (productDetailsList.isEmpty()) {
                return@queryProductDetailsAsync
            }
            // 獲取產品詳情
            val productDetails = productDetailsList[0]
            var offerToken = ""

            // 取最後一個沒有 offerId 的方案 offerToken
            for (i in productDetails.subscriptionOfferDetails!!.indices) {
                // A null offerId marks a base plan entry, and the loop keeps the last one. For
                // offers [base A, promo B, base C] the token of C is used; with no base plan the
                // token stays empty.
                val offerDetail = productDetails.subscriptionOfferDetails!![i]
                if (offerDetail.offerId == null) {
                    offerToken = productDetails.subscriptionOfferDetails!![i].offerToken
                }
            }

            // 購買參數設定
            val productDetailsParamsList =
                ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetailsList[0])
                        .setOfferToken(offerToken).build()
                )
            // 生成購買流程
            val productDetailsParamsList2 =
                productDetailsParamsList.toList<BillingFlowParams.ProductDetailsParams?>()
            val build = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList2).build()
            // Clearing handledPurchases just before launch lets orders from this flow pass the
            // dedup check in the purchase listener.
            Debug.logVerbose("Widget訂閱首頁__購買Flow__啟動購買畫面")
            // 清空訂閱監聽器紀錄
            handledPurchases.clear()
            // 跳出付款視窗
            billingClient!!.launchBillingFlow(requireActivity(), build)
        }
    }

    // 升降級訂閱 ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private fun queryUpgradeDetails(oldPurToken: String, productId: String, replacementMode: Int) {
        // 讀取使用者資訊
        val userInfo =
            SharedPreferencesDatabase.getInstance().getWithLoadUserInfo()
        // Without user info no flow starts, and the direction flags set by the dialog stay on
        // until the next tap or cancel.
        if (userInfo == null) {
            Debug.invalidPrecondition()
            return
        }
        // 儲存舊的購買 token
        oldPurchaseToken = userInfo.getGooglePlayOldPurchaseToken()

        // 查詢商品資訊
        val productList = ImmutableList.of(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId).setProductType(BillingClient.ProductType.SUBS).build()
        )
        // oldPurchaseToken was just refreshed from stored user info, and that field is the token
        // placed in the update params below.
        val newQueryProductDetailsParams =
            QueryProductDetailsParams.newBuilder().setProductList(productList).build()
        billingClient!!.queryProductDetailsAsync(newQueryProductDetailsParams) { billingResult: BillingResult, productDetailsList: List<ProductDetails> ->
            if (productDetailsList.isEmpty()) {
                return@queryProductDetailsAsync
            }
            // 獲取產品詳情
            val productDetails = productDetailsList[0]
            var offerToken = ""

            // 取最後一個沒有 offerId 的方案 offerToken
            for (i in productDetails.subscriptionOfferDetails!!.indices) {
                val offerDetail = productDetails.subscriptionOfferDetails!![i]
                if (offerDetail.offerId == null) {
                    offerToken = productDetails.subscriptionOfferDetails!![i].offerToken
                }
            }

            // 購買參數設定
            val productDetailsParamsList =
                ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetailsList[0])
                        .setOfferToken(offerToken).build()
                )
            // 生成購買流程
            val productDetailsParamsList2 =
                productDetailsParamsList.toList<BillingFlowParams.ProductDetailsParams?>()
            // The update params tie the new purchase to the old token; replacementMode is the mode
            // chosen in showPurchaseDialog.
            val build = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList2).setSubscriptionUpdateParams(
                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(oldPurchaseToken).setReplaceProrationMode(replacementMode).build()
                ).build()
            Debug.logVerbose("Widget訂閱首頁__購買Flow__升級降級__啟動購買畫面 = $replacementMode")
            // The token itself is masked in the log; only whether it is empty shows.
            Debug.logVerbose("Widget訂閱首頁__購買Flow__升級降級__啟動購買畫面 = " + if (oldPurchaseToken.isEmpty()) "" else "***")
            Debug.logVerbose("Widget訂閱首頁__購買Flow__升級降級__啟動購買畫面 = $productId")
            // 清空訂閱監聽器紀錄
            handledPurchases.clear()
            // 跳出付款視窗
            billingClient!!.launchBillingFlow(requireActivity(), build)
        }
    }

    // 最後一環 刷新畫面確認訂閱狀況 ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private fun refreshAfterPurchase(purchase: Purchase) {
        // Runs two seconds after acknowledge returns. After a downgrade subscribedMonth becomes
        // true and subscribedYear false, and the adapter gets both; a plain purchase only turns
        // its own flag on and leaves the other as it was.
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                // 更新用戶狀態
                if (downgrading || upgrading) {
                    if (downgrading) {
                        // 降級
                        subscribedMonth = true
                        subscribedYear = false
                    } else if (upgrading) {
                        // 升級
                        subscribedMonth = false
                        subscribedYear = true
                    }
                    adapter?.is1MonthPurchase = isMonthSubscribed()
                    adapter?.is1YearPurchase = isYearSubscribed()
                } else if (selectedProductId.contains("widget_1month")) {
                    // Plain purchases match on widget_1month or widget_1year; an id with neither
                    // changes no flag but still broadcasts and resets below.
                    adapter?.is1MonthPurchase = true
                    subscribedMonth = true
                } else if (selectedProductId.contains("widget_1year")) {
                    adapter?.is1YearPurchase = true
                    subscribedYear = true
                }
                // 廣播通知刷新 Widget 訂閱狀態
                val intent = Intent("WIDGET_REFRESH")
                // appContext was set in onViewCreated; only receivers registered with
                // LocalBroadcastManager for WIDGET_REFRESH in this process get the intent.
                LocalBroadcastManager.getInstance(appContext!!).sendBroadcast(intent) // 發送廣播
                // 刷新顯示訊息
                downgrading = false
                upgrading = false
                // Reopening the gate here lets the first update of the next flow be handled.
                purchasesHandled = false
                adapter?.notifyDataSetChanged()
                dismissWaitingDialog(null)
            }
        }, 2000)
    }

    // 監聽是否已經連接到Google Play伺服器
    class EventGoogleBillingClientConnectSuccess {
    }

    // 監聽是否已經刷新UI
    class EventRefreshUI {
    }

    // 查詢每個產品詳細資料
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGoogleBillingClientConnectSuccess?) {
        // Removing the sticky connect event first stops a later registration from querying again.
        EventBus.getDefault().removeStickyEvent(event)
        // 準備 SKUs 列表，並指定訂閱類型
        val resources = requireActivity().resources
        // Product ids come from the promo_sku_list resource and are all queried as subscriptions
        // in one call.
        val strings = resources.getStringArray(R.array.promo_sku_list)
        val skuList: MutableList<String> = strings.toMutableList()
        Debug.logVerbose("Widget訂閱首頁__開始查詢產品資訊 = " + Gson().toJson(skuList))
        val productList: MutableList<QueryProductDetailsParams.Product> = ArrayList()
        for (skuId in skuList) {
            productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuId).setProductType(
                        BillingClient.ProductType.SUBS
                    ).build()
            )
        }
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder().setProductList(productList).build()
        // Without a client neither the query nor the waiting dialog starts.
        if (billingClient == null) {
            return
        }
        showWaitingDialog(null)
        // 查詢訂閱專案
        billingClient!!.queryProductDetailsAsync(queryProductDetailsParams) { billingResult: BillingResult, productDetailsList: MutableList<ProductDetails> ->
            Debug.logVerbose("Widget訂閱首頁__查詢產品資訊結果__1 = " + Gson().toJson(productDetailsList))
            // 非null檢查 subscriptionOfferDetails
            if (!productDetailsList.isEmpty() && productDetailsList[0].subscriptionOfferDetails != null) {
                // 顯示產品價格資訊
                skuInfoList!![0].setProductDetails(productDetailsList[0])
                // Details are copied by position: the first returned product goes into the first
                // list entry and the second into the second, without comparing product ids.
                skuInfoList!![1].setProductDetails(productDetailsList[1])
                // The refresh goes through a sticky EventRefreshUI, whose handler runs on the main
                // thread.
                EventBus.getDefault().postSticky(EventRefreshUI())
                dismissWaitingDialog(null)
            } else {
                // 無資料
                Debug.logError("Widget訂閱首頁__查詢產品資訊__Error = " + billingResult.responseCode)
                // An empty result or one without offer details only logs the response code; the
                // list keeps its earlier entries.
                dismissWaitingDialog(null)
            }
        }
    }

    // 點擊產品去進行訂閱
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AdapterWidgetBilling.EventStartPurchaseProductById?) {
        Debug.logVerbose("Widget訂閱首頁__點擊購買產品SKU = " + event?.productId)
        // A null event or an empty id both make the comparison with false true, so the tap is
        // ignored.
        if (event?.productId?.isEmpty() != false) {
            return
        }
        selectedProductId = event?.productId ?: ""
        // Each tap clears direction, the dedup map and the gate, so leftovers from a cancelled or
        // failed flow don't block this one.
        downgrading = false
        upgrading = false
        handledPurchases.clear()
        purchasesHandled = false
        // 找升降級方向
        // 1year -> 1month 降級
        if (event?.productId?.contains("1month") == true) {
            // Example: an id containing 1month while subscribedYear is true opens the downgrade
            // dialog; without a yearly plan it starts a plain purchase. The 1month test runs
            // first, and an id matching neither does nothing past the reset.
            if (subscribedYear) {
                showPurchaseDialog(selectedProductId, false, true)
            } else {
                queryNewProductDetails(selectedProductId)
            }
            // 1month -> 1year 升級
        } else if (event?.productId?.contains("1year") == true) {
            if (subscribedMonth) {
                // A monthly holder tapping a yearly id gets the upgrade dialog.
                showPurchaseDialog(selectedProductId, true, false)
            } else {
                queryNewProductDetails(selectedProductId)
            }
        }
    }
}

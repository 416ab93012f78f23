/*
 * Shows Google Play subscription products as rows of a ListView and, on a tap, posts an EventBus
 * event with the chosen product id. The constructor and updateItems wrap each SkuInfo in a
 * DisplayItem, and getView builds each row's text from the first subscription offer. A row shows
 * the plan length, a total price parsed from the formatted price string, and a per-month price
 * worked out from the micro-unit amount. The flags is1MonthPurchase and is1YearPurchase are read
 * again on each bind, so row 0 or row 1 shows as checked and cannot be tapped when its flag is
 * set.
 */
package tw.evvedor.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import java.math.BigDecimal
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import tw.selvitro.model.billing.WrapperBilling
import tw.lanmeto.log.Debug
import tw.evvedor.R

class AdapterWidgetBilling (activity: Activity, skuInfoList: MutableList<WrapperBilling.SkuInfo>,is1MonthPurchase:Boolean,is1YearPurchase:Boolean) : BaseAdapter() {

    /**
     * Wraps a single SkuInfo; getItem returns this wrapper, not the SkuInfo.
     */
    class DisplayItem(val skuInfo: WrapperBilling.SkuInfo){

    }

    private var activity : Activity
    private var inflater : LayoutInflater
    private var items : ArrayList<DisplayItem> = ArrayList()

    /**
     * Public and read only inside getView, so a new value shows once the rows are bound again;
     * setting it does not call notifyDataSetChanged.
     */
    var is1MonthPurchase = is1MonthPurchase
    var is1YearPurchase = is1YearPurchase

    init {
        inflater = LayoutInflater.from(activity)
        items = ArrayList()
        for(skuInfo in skuInfoList){
            items.add(DisplayItem(skuInfo))
        }
        this.activity = activity
    }

    /**
     * Replaces the whole list rather than merging, then asks the ListView to bind its rows again.
     */
    fun updateItems(itemList: MutableList<WrapperBilling.SkuInfo>) {
        items.clear()
        for(skuInfo in itemList){
            items.add(DisplayItem(skuInfo))
        }
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    internal class ViewHolder {
        var container: ConstraintLayout? = null
        var titleView: TextView? = null
        var priceView: TextView? = null
        var pricePerMonthView: TextView? = null
        var iconView: ImageView? = null
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        // The reused row view keeps the ViewHolder in its tag; a freshly inflated row gets a new
        // holder stored there.
        var convertView = convertView
        val holder: ViewHolder
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.widget_bill_items, parent, false)
            holder = ViewHolder()
            holder.container = convertView?.findViewById(R.id.container)
            holder.titleView = convertView?.findViewById(R.id.tv_title)
            holder.priceView = convertView?.findViewById(R.id.tv_price)
            holder.pricePerMonthView = convertView?.findViewById(R.id.tv_price_per_month)
            holder.iconView = convertView?.findViewById(R.id.icon)
            convertView?.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        val skuItem = items[position]
        val skuDetail = skuItem.skuInfo.productDetails

        var skuTitleStr: String = activity.getString(R.string.bill_plan)
        var pricePerMonStr: String = activity.getString(R.string.bill_pay_per_month)
        var priceStr: String =activity.getString(R.string.bill_price)

        // With no product details the row shows "?" placeholders and returns early, before any
        // background, icon or click handling runs.
        if(skuDetail == null){
            skuTitleStr = "? $skuTitleStr"
            pricePerMonStr = "?/$pricePerMonStr"
            priceStr +=" : ?"
            holder.titleView!!.text = skuTitleStr
            holder.priceView!!.text = priceStr
            holder.priceView!!.visibility = View.VISIBLE
            holder.pricePerMonthView!!.text = pricePerMonStr
            return convertView
        }else{
            var skuTitleStrMonCount = 0

            // Only the first offer's phases are read; the !! throws when the product has no
            // subscription offers.
            val skuTitleOfferList = skuDetail.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList
            val skuTitleBasePlanId = skuDetail.subscriptionOfferDetails!![0].basePlanId
            if(skuTitleOfferList.size>0){
                for(i in 0 until skuTitleOfferList.size){//不會進去為空

                    // Uses the first phase whose formatted price contains "$"; the break at the
                    // end stops after that phase, and if no phase matches, the three label strings
                    // stay as they are.
                    if(skuTitleOfferList[i].formattedPrice.contains("$")) {

                        val skuAndPriceMicros = skuItem.skuInfo.productDetails?.subscriptionOfferDetails!![i].pricingPhases.pricingPhaseList[0].priceAmountMicros

                        var skuReg = ""
                        var skuBackPrice: kotlin.Double = 0.0
                        var skuBackPriceMon: kotlin.Double = 0.0
                        skuReg = skuTitleOfferList[i].formattedPrice
                        // The price is split on "$" and trailing empty pieces are dropped.
                        // "US$1,99" gives ["US","1,99"], and the comma becomes a dot, so the
                        // result is 1.99. "30$" gives ["30"], so the result is 30.0. Any other
                        // piece count gives 0.0.
                        skuBackPrice = if(skuReg.split("[$]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size == 2){
                            skuReg.split("[$]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].trim().replace(",",".").toDouble()
                        }else if(skuReg.split("[$]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size == 1){
                            try{skuReg.split("[$]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].trim().toDouble()}catch (e:Exception){
                                Debug.logError("$e")
                                0.0
                            }
                        } else {
                            0.0
                        }
                        skuBackPriceMon = BigDecimal(skuBackPrice/12).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
                        // Joins the phase's ISO 8601 billing period with the parsed Double, for
                        // example "P1Y $30.0"; this string replaces the price label.
                        val skuBackPriceStr = "${skuTitleOfferList[i].billingPeriod} \$$skuBackPrice"
                        Debug.logVerbose("Widget相關__購買頁__Adapter__目前方案 = $skuTitleBasePlanId")

                        // Only the base plan ids "p1m" and "pay1y" set a month count, 1 and 12.
                        // Any other id leaves 0, which sends the labels to the "?" branch below.
                        if (skuTitleBasePlanId == "p1m"){
                            skuTitleStrMonCount = 1
                        }else if(skuTitleBasePlanId == "pay1y"){
                            skuTitleStrMonCount = 12
                        }else{
                            skuTitleStrMonCount = 0
                            Debug.logError("Not Supported subscriptionPeriod, sku = " + skuDetail.productId)
                        }

                        if(skuTitleStrMonCount != 0){
                            skuTitleStr = "$skuTitleStrMonCount $skuTitleStr"
                            // Micros divided by the month count and by 1,000,000. For example,
                            // 11990000 over 12 months is about 0.999, which prints as "$1.00".
                            // Locale.US keeps the decimal point a dot.
                            pricePerMonStr = String.format(Locale.US, "\$%.2f/%s", skuAndPriceMicros.toDouble() / skuTitleStrMonCount/ 1000000, pricePerMonStr)
                        }else{
                            skuTitleStr ="? $skuTitleStr"
                            pricePerMonStr = "?/$pricePerMonStr"
                        }
                        priceStr = skuBackPriceStr
                        break

                    }

                }
            }else{
                skuTitleStr ="? $skuTitleStr"
                pricePerMonStr = "?/$pricePerMonStr"
                priceStr +=" : ?"
            }

            Debug.logVerbose("Widget相關__購買頁__Adapter__skuTitleStr = $skuTitleStr")
            Debug.logVerbose("Widget相關__購買頁__Adapter__pricePerMonStr = $pricePerMonStr")
            Debug.logVerbose("Widget相關__購買頁__Adapter__priceStr = $priceStr")

            // The default background and click listener are set on every bind because row views
            // are reused. The purchased-state block below has to run after this so it can replace
            // them.
            holder.container?.setBackgroundResource(R.drawable.subscribe_normal_color_bg)
            // Only positions 0 and 1 post a purchase event; taps on any later row do nothing.
            holder.container?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    if(position == 0){
                        if(skuDetail.productId != null){
                            Debug.logVerbose("Widget相關__購買頁__Adapter__位置1點擊 = ${items[0].skuInfo.sku}")
                            // Any registered EventBus subscriber receives the product id of the
                            // tapped row.
                            EventBus.getDefault().post(EventStartPurchaseProductById(skuDetail.productId))
                        }
                    }else if(position == 1) {
                        if(skuDetail.productId != null){
                            Debug.logVerbose("Widget相關__購買頁__Adapter__位置2點擊 = ${items[1].skuInfo.sku}")
                            EventBus.getDefault().post(EventStartPurchaseProductById(skuDetail.productId))
                        }

                    }
                }
            })
            holder.iconView?.setImageResource(R.drawable.icon_gray_arrow_right)
            holder.titleView!!.text = skuTitleStr
            holder.priceView!!.text = priceStr
            holder.priceView!!.visibility = View.VISIBLE
            holder.pricePerMonthView!!.text = pricePerMonStr

            //已購買的方案顯示為勾選且不可點擊
            when (position) {
                0 -> {
                    if (is1MonthPurchase) {
                        holder.container?.setBackgroundResource(R.drawable.subscribe_uncheck_color_bg)
                        // Removing the listener makes an already purchased plan ignore taps.
                        holder.container?.setOnClickListener(null)
                        holder.iconView?.setImageResource(R.drawable.icon_check)
                    }
                }
                1 -> {
                    if (is1YearPurchase) {
                        holder.container?.setBackgroundResource(R.drawable.subscribe_uncheck_color_bg)
                        holder.container?.setOnClickListener(null)
                        holder.iconView?.setImageResource(R.drawable.icon_check)
                    }
                }
            }
        }
        return convertView
    }

    class EventStartPurchaseProductById(val productId:String){
    }

}

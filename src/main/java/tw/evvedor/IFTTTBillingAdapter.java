/*
 * ListView adapter that shows subscription products as rows with a period title, a monthly fee and
 * a total price. The constructor wraps each SkuInfo in a DisplayItem. getView reuses row views
 * through a ViewHolder kept in the view's tag and starts with "?" placeholders. When product
 * details exist, it fills the texts from the first pricing phase whose formatted price contains
 * "$". Tapping the row or its icon posts EventStartPurchaseProductById with the product id on
 * EventBus, and a subscriber handles the purchase.
 */
package tw.evvedor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.ProductDetails;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.billing.WrapperBilling;
import tw.lanmeto.log.Debug;

public class IFTTTBillingAdapter extends BaseAdapter {

    public static class NeedQuerySkuDetailsEvent {}

    /**
     * Carries the id of the product the user tapped so that a subscriber can start that purchase.
     */
    public static class EventStartPurchaseProductById {
        public String productId;
        public EventStartPurchaseProductById(String id) {
            productId = id;
        }
        public String getProductId() {
            return productId;
        }
    }

    public static class DisplayItem {
        public WrapperBilling.SkuInfo sku;
        public DisplayItem(WrapperBilling.SkuInfo item) {
            sku = item;
        }
        public WrapperBilling.SkuInfo getSku() {
            return sku;
        }
    }

    public List<DisplayItem> items;
    public Activity activity;
    public LayoutInflater inflater;
    public String title;

    public IFTTTBillingAdapter(Activity act, String t, List<WrapperBilling.SkuInfo> items) {
        activity = act;
        inflater = LayoutInflater.from(activity);
        title = t;
        this.items = new ArrayList<>();
        // Each SkuInfo gets its own DisplayItem in a new list; a null list throws
        // NullPointerException in this loop.
        for (WrapperBilling.SkuInfo item : items) {
            this.items.add(new DisplayItem(item));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions.
        return position;
    }

    public static void onPurchaseClick(ProductDetails productDetails, View celView) {
        // Rows without product details post nothing when tapped.
        if (productDetails != null && productDetails.getProductId() != null) {
            EventBus.getDefault().post(new EventStartPurchaseProductById(productDetails.getProductId()));
        }
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // An out-of-range position returns the given convertView, which may be null.
        if (pos >= items.size()) {
            Debug.invalidPrecondition();
            return convertView;
        }

        ViewHolder holder;

        //1.Create a new view
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.recyclerview_item_ifttt_billing, parent, false);
            holder = new ViewHolder();
            holder.root = (ConstraintLayout) convertView.findViewById(R.id.cel_recyclerview_item_ifttt_billing);
            holder.titleView = (TextView) convertView.findViewById(R.id.txt_recyclerview_item_ifttt_billing_title);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.txt_recyclerview_item_ifttt_billing_subtitle);
            holder.priceView = (TextView) convertView.findViewById(R.id.txt_recyclerview_item_ifttt_billing_price);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_recyclerview_item_ifttt_billing);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 2.Get the product details of this position
        DisplayItem item = items.get(pos);
        ProductDetails sku = item.getSku().getProductDetails();

        Context ctx = activity;
        final String monthString = ctx.getString(R.string.easy_transaction_month);
        final String feeString = ctx.getString(R.string.easy_transaction_monthly_fee);
        final String priceString = ctx.getString(R.string.easy_transaction_price);

        // These placeholders stay when the product details are missing or no phase price contains
        // "$".
        String title = "? " + monthString;
        String subtitle = "?/" + feeString;
        String price = priceString + " : ?";

        if (sku != null) {
            // 如果取得販售商提供的商品資訊, 則顯示包時制費用;
            // 否則只顯示預設好的"?".
            List<ProductDetails.PricingPhase> pricingPhaseList = sku.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
            if (pricingPhaseList != null && pricingPhaseList.size() > 0) {
                for (int i = 0; i < pricingPhaseList.size(); i++) {
                    // The first phase with "$" in its formatted price is used, and the break at
                    // the end of this block stops the loop.
                    boolean bMoneyExist = pricingPhaseList.get(i).getFormattedPrice().contains("$");
                    if (bMoneyExist) {
                        // Amount in micros (millionths of the currency unit) from the first phase
                        // of offer i; for example, 59,990,000 micros is 59.99.
                        long priceno = item.getSku().getProductDetails().getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                        // Splits on a literal "$": "US$59.99" gives ["US", "59.99"], "$59.99"
                        // gives ["", "59.99"], and "59.99$" gives ["59.99"] because split drops
                        // trailing empty strings.
                        String []arrPriceno = pricingPhaseList.get(i).getFormattedPrice().split("[$]");
                        double fPriceno = 0;
                        if (arrPriceno.length == 2) {
                            String priceNum = arrPriceno[1].trim();
                            if (priceNum.contains(",")) {
                                // A decimal comma becomes a dot before parsing, so "59,99" parses
                                // as 59.99.
                                priceNum = priceNum.replace(",", ".");
                                fPriceno = Double.parseDouble(priceNum);
                            } else {
                                fPriceno = Double.parseDouble(priceNum);
                            }
                        } else if (arrPriceno.length == 1) {
                            // If this parse fails, the error is logged and fPriceno stays 0.
                            try {
                                String nonMoneyNum = arrPriceno[0].trim();
                                fPriceno = Double.parseDouble(nonMoneyNum);
                            } catch (Exception e) {
                                Debug.logError(e.toString());
                            }
                        }
                        double fPagemonth = fPriceno / 12;

                        BigDecimal b = new BigDecimal(fPagemonth);
                        fPagemonth = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        // For example, "USD $59.99"; the number is the parsed double, so 60 shows
                        // as "60.0".
                        price = pricingPhaseList.get(i).getPriceCurrencyCode() + " $" + fPriceno;

                        String subscriptionPeriod = pricingPhaseList.get(i).getBillingPeriod();
                        double d = (double) 0;
                        // ISO 8601 periods: P1Y maps to 12 months, P3M to 3 and P6M to 6. Any
                        // other period leaves d at 0, so the title and subtitle keep their "?"
                        // placeholders.
                        switch (subscriptionPeriod) {
                            case "P1Y": {
                                d = (double) 12;
                                break;
                            }
                            case "P3M": {
                                d = (double) 3;
                                break;
                            }
                            case "P6M": {
                                d = (double) 6;
                                break;
                            }
                            default: {
                                Debug.logError("Not Supported subscriptionPeriod, sku = " + sku.getProductId());
                                break;
                            }
                        }
                        if (d != 0) {
                            title = ((int) d) + " " + monthString;
                            // The fee uses the micros amount: for a P1Y product, 59,990,000 / 12 /
                            // 1e6 = 4.999…, which formats as "$5.00/" followed by the fee label.
                            // Locale.US keeps the decimal point a dot.
                            fPagemonth = (double)priceno / d / (double)1e6;
                            subtitle = String.format(Locale.US, "$%.2f/%s", fPagemonth, feeString);
                        }
                        // Prefixes the label, for example giving "<price label> : USD $59.99".
                        price = priceString + " : " + price;
                        break;
                    }
                }
            }
        }

        holder.titleView.setText(title);
        holder.subtitleView.setText(subtitle);
        holder.subtitleView.setVisibility(View.VISIBLE);
        holder.priceView.setText(price);

        // The lambda captures this row's product details, so a recycled row view posts the id of
        // the product it shows now.
        View.OnClickListener listener = (View v) -> {
            onPurchaseClick(sku, v);
        };
        holder.iconView.setOnClickListener(listener);
        holder.root.setOnClickListener(listener);

        return convertView;
    }

    public class ViewHolder {
        public TextView subtitleView;
        public TextView titleView;
        public TextView priceView;
        public ImageView iconView;
        public ConstraintLayout root;

        private ViewHolder() {}
    }
}

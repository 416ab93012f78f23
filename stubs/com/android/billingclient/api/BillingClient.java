/*
 * Stand-in for Google Play Billing's client: the library needs the Play Store app, which this machine
 * (and Robolectric) lacks. It connects at once and answers product queries from a catalogue that a run
 * or test fills with offer(); a product with no entry is left out of the answer, as the store leaves out
 * an unknown product. It answers unpaid: a purchase flow ends as when the user cancels, unless a test has
 * called buyNextFlow(); then that one flow hands the app's listeners a purchase, which the query of owned
 * purchases lists until it is consumed. Nothing in the app, stubs or backend calls buyNextFlow.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps one store for the whole process in static fields, which every client shares under the
 * class lock, and posts each answer to the main looper. Unlike the library, no call here looks at
 * isReady(): queries, consumes and flows answer the same before startConnection or after
 * endConnection, where the library answers SERVICE_DISCONNECTED. No client here ever calls
 * onBillingServiceDisconnected.
 */
public class BillingClient {
    /**
     * Only some of the library's codes are defined here; the library also has codes such as
     * DEVELOPER_ERROR (5) and ERROR (6), which this stub never returns.
     */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<Purchase> history = new ArrayList<>();
    private static final List<BillingClient> connected = new ArrayList<>();
    private static boolean nextFlowBuys = false;
    private static int orders = 0;

    /** Puts a product in the store's catalogue; a subscription (billingPeriod such as "P1M") has one base plan. */
    public static synchronized void offer(String productId, String productType, String title, String currencyCode,
                                          long priceAmountMicros, String billingPeriod, String basePlanId) {
        String price = Currency.getInstance(currencyCode).getSymbol(Locale.US) + String.format(Locale.US, "%.2f", priceAmountMicros / 1e6);
        catalogue.put(productId, new ProductDetails(productId, productType, title, price, priceAmountMicros, currencyCode, billingPeriod, basePlanId));
    }

    /** A test's own call: the next purchase flow buys, as when the user pays. */
    public static synchronized void buyNextFlow() {
        nextFlowBuys = true;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * This build accepts a null listener and never requires enablePendingPurchases, whose
         * arguments are ignored; the library's build throws IllegalArgumentException in either
         * case.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /** The store answers on the main thread, after the call returns. */
    private static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    public void startConnection(BillingClientStateListener stateListener) {
        synchronized (BillingClient.class) {
            ready = true;
            if (!connected.contains(this)) {
                connected.add(this);
            }
        }
        answer(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        synchronized (BillingClient.class) {
            ready = false;
            connected.remove(this);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Every feature answers OK in this stub, while the library answers FEATURE_NOT_SUPPORTED where
     * the device's store lacks the feature.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.products) {
                ProductDetails details = catalogue.get(product.productId);
                if (details != null && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        answer(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skus) {
                ProductDetails details = catalogue.get(sku);
                if (details != null && details.getProductType().equals(params.type)) {
                    found.add(new SkuDetails(details));
                }
            }
        }
        answer(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.productType.equals(params.productType)) {
                    found.add(purchase);
                }
            }
        }
        answer(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : history) {
                if (purchase.productType.equals(params.productType)) {
                    found.add(new PurchaseHistoryRecord(purchase));
                }
            }
        }
        answer(() -> responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), found));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener responseListener) {
        answer(() -> responseListener.onBillingConfigResponse(result(BillingResponseCode.OK), new BillingConfig()));
    }

    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener responseListener) {
        answer(() -> responseListener.onInAppMessageResponse(new InAppMessageResult()));
        return result(BillingResponseCode.OK);
    }

    /**
     * Shows no screen: the flow ends at once, unpaid unless a test said this one buys. Every connected
     * client of the same app (application) hears how it ended, as from the store.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.skuDetails != null ? params.skuDetails.details : params.productDetailsParamsList.get(0).productDetails;
        List<Purchase> bought = null;
        List<BillingClient> listeners;
        synchronized (BillingClient.class) {
            if (!catalogue.containsKey(details.getProductId())) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE);
            }
            if (nextFlowBuys) {
                nextFlowBuys = false;
                if (params.oldPurchaseToken != null) {
                    owned.removeIf(p -> p.getPurchaseToken().equals(params.oldPurchaseToken));
                }
                Purchase purchase = new Purchase(String.format(Locale.US, "GPA.%04d-%04d", ++orders, System.currentTimeMillis() % 10000),
                        UUID.randomUUID().toString(), details.getProductId(), details.getProductType(), context.getPackageName());
                owned.add(purchase);
                history.add(purchase);
                bought = Collections.singletonList(purchase);
            }
            listeners = new ArrayList<>(connected);
        }
        BillingResult ended = result(bought != null ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED);
        List<Purchase> purchases = bought;
        answer(() -> {
            for (BillingClient client : listeners) {
                if (client.listener != null && client.context.getApplicationContext() == context.getApplicationContext()) {
                    client.listener.onPurchasesUpdated(ended, purchases);
                }
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean removed;
        synchronized (BillingClient.class) {
            removed = owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        }
        answer(() -> responseListener.onConsumeResponse(result(removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
            }
        }
        BillingResult acknowledged = result(code);
        answer(() -> responseListener.onAcknowledgePurchaseResponse(acknowledged));
    }
}

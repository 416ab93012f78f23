/*
 * Stand-in for Google Play Billing's product details (see BillingClient here): a catalogue entry, with
 * one base plan (no offer id) for a subscription.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final String productId;
    private final String productType;
    private final String title;
    final PricingPhase price;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(String productId, String productType, String title, String formattedPrice, long priceAmountMicros,
                   String priceCurrencyCode, String billingPeriod, String basePlanId) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.price = new PricingPhase(formattedPrice, priceAmountMicros, priceCurrencyCode, billingPeriod);
        // The offer token here is productId, a colon and basePlanId, so "pro" with plan "monthly"
        // gives "pro:monthly"; the library's token is an opaque string.
        this.subscriptionOfferDetails = productType.equals(BillingClient.ProductType.SUBS)
                ? Collections.singletonList(new SubscriptionOfferDetails(basePlanId, productId + ":" + basePlanId, price)) : null;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Name and description both repeat the title here, while the library gives each its own text
     * and its title also carries the app's name.
     */
    public String getName() {
        return title;
    }

    public String getDescription() {
        return title;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    /** A one-time product's price; none for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return subscriptionOfferDetails == null ? new OneTimePurchaseOfferDetails(price) : null;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final PricingPhase price;

        OneTimePurchaseOfferDetails(PricingPhase price) {
            this.price = price;
        }

        public String getFormattedPrice() {
            return price.getFormattedPrice();
        }

        public long getPriceAmountMicros() {
            return price.getPriceAmountMicros();
        }

        public String getPriceCurrencyCode() {
            return price.getPriceCurrencyCode();
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String basePlanId;
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String basePlanId, String offerToken, PricingPhase phase) {
            this.basePlanId = basePlanId;
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getBasePlanId() {
            return basePlanId;
        }

        /** A base plan has no offer id. */
        public String getOfferId() {
            return null;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }

        public List<String> getOfferTags() {
            return Collections.emptyList();
        }

        /** Not paid in installments. */
        public InstallmentPlanDetails getInstallmentPlanDetails() {
            return null;
        }
    }

    /** Installment plans, which no catalogue entry here has. */
    public static final class InstallmentPlanDetails {
        public int getInstallmentPlanCommitmentPaymentsCount() {
            return 0;
        }

        public int getSubsequentInstallmentPlanCommitmentPaymentsCount() {
            return 0;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String billingPeriod;

        PricingPhase(String formattedPrice, long priceAmountMicros, String priceCurrencyCode, String billingPeriod) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.billingPeriod = billingPeriod;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }

        /** A base plan renews until cancelled (the store's INFINITE_RECURRING). */
        public int getRecurrenceMode() {
            return 1;
        }

        public int getBillingCycleCount() {
            return 0;
        }
    }
}

package tw.evvedor.model.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tw.selvitro.model.billing.WrapperBilling.SkuInfo;
import tw.evvedor.BuildConfig;
import tw.evvedor.PKApplication;

public class BillingSkuInfoBuilder {

	public static List<SkuInfo> productSkus;
	public static List<SkuInfo> getProductSkus() {
		Context context = PKApplication.getAppContext();
		// The list is built once and then returned as is, so the flag and resources are read only
		// on the first call.
		if (productSkus != null) return productSkus;
		productSkus = new ArrayList<SkuInfo>();
		// With debugEnabled off, an empty list is cached and later calls return it too.
		if (!BuildConfig.debugEnabled) return productSkus;
		int billingType = 1;
		// string-array resource with the product SKU ids
		for (String sku: context.getResources().getStringArray(2130903046)) {
			productSkus.add(new SkuInfo(billingType, sku));
		}
		return productSkus;
	}

	public static List<SkuInfo> subscriptionSkus;
	public static List<SkuInfo> getSubscriptionSkus() {
	
		Context context = PKApplication.getAppContext();
		if (subscriptionSkus != null) return subscriptionSkus;
		subscriptionSkus = new ArrayList<SkuInfo>();
		if (!BuildConfig.debugEnabled) return subscriptionSkus;
		int billingType = 1;
		// string-array resource with the subscription SKU ids
		for (String sku: context.getResources().getStringArray(2130903047)) {
			subscriptionSkus.add(new SkuInfo(billingType, sku));
		}
		return subscriptionSkus;
	}

	public static List<SkuInfo> promoSkus;
	public static List<SkuInfo> getPromoSkus() {
		Context context = PKApplication.getAppContext();
		if (promoSkus != null) return promoSkus;
		promoSkus = new ArrayList<SkuInfo>();
		// Promo ids depend on flagCopy8, not on debugEnabled.
		if (!BuildConfig.flagCopy8) return promoSkus;
		int billingType = 1;
		// string-array resource with the promo SKU ids
		for (String sku: context.getResources().getStringArray(2130903048)) {
			promoSkus.add(new SkuInfo(billingType, sku));
		}
		return promoSkus;
	}

	/**
	 * Builds a new list on each call, in the order product, subscription, promo, keeping any
	 * duplicates.
	 */
	public static List<SkuInfo> getAllSkus() {
		List skuInfos = new ArrayList<SkuInfo>();
		skuInfos.addAll(getProductSkus());
		skuInfos.addAll(getSubscriptionSkus());
		skuInfos.addAll(getPromoSkus());
		return skuInfos;
	}

	public static boolean isSubscriptionSku(String sku) {

		if (sku == null) return false;

		for (SkuInfo skuInfo: getSubscriptionSkus()) {
			// Exact, case-sensitive match. A null id is never found.
			if (sku.equals(skuInfo.getSku()))
				return true;
		}
		return false;
	}

	public static boolean isProductSku(String sku) {

		if (sku == null) return false;

		for (SkuInfo skuInfo: getProductSkus()) {
			if (sku.equals(skuInfo.getSku()))
				return true;
		}
		return false;
	}

	// promo SKUs match when the given id contains one of them
	public static boolean matchesPromoSku(String sku) {

		if (sku == null) return false;

		for (SkuInfo skuInfo: getPromoSkus()) {
			// Substring test, so "abc_2" matches a promo id "abc".
			if (sku.contains(skuInfo.getSku()))
				return true;
		}
		return false;
	}

}

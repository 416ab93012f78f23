package tw.selvitro.model.backend;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Send the bind of RevenueCat id.
 */
public class RequestRevenueCatIdSet {
    /**
     * Store the app type index.
     */
    @SerializedName("app_type_index")
    private int appTypeIndex;

    /**
     * Store the product id.
     */
    @SerializedName("product_id")
    @NonNull
    private String productId;

    /**
     * Store the RevenueCat id to bind.
     */
    @SerializedName("revenueCat_id")
    @NonNull
    private String revenueCatId;

    /**
     * The key "revenueCat_id" mixes cases and must match the backend exactly. It is the same key
     * RequestPurchaseVerify uses.
     */
    public RequestRevenueCatIdSet(int appTypeIndex, @NonNull String productId, @NonNull String revenueCatId) {
        this.appTypeIndex = appTypeIndex;
        this.productId = productId;
        this.revenueCatId = revenueCatId;
    }
}

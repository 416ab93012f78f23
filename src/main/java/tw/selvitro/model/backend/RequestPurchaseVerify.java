package tw.selvitro.model.backend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Send the verify purchase request.
 */
public class RequestPurchaseVerify {
    /**
     * Value 0 as the application platform is Android.
     */
    public static final int APP_ANDROID = 0;
    /**
     * Value 1 as the application platform is IOS.
     */
    public static final int APP_IOS = 1;

    /**
     * Value 0 as product type is subscription.
     */
    public static final int PRODUCT_TYPE_SUBS = 0;
    /**
     * Value 1 as product type is auto-renewing subscription.
     */
    public static final int PRODUCT_TYPE_SUBS_AUTO_RENEWING = 1;
    /**
     * Value 2 as product type is in-application consumption.
     */
    public static final int PRODUCT_TYPE_INAPP_CONSUMPTION = 2;
    /**
     * Value 3 as product type is in-application.
     */
    public static final int PRODUCT_TYPE_INAPP = 3;

    /**
     * The purchase verify of application platform.
     */
    @SerializedName("app")
    private int app;

    /**
     * The purchase verify of product type.
     */
    @SerializedName("product_type")
    private int productType;

    /**
     * The purchase verify of application package name.
     */
    @SerializedName("package_name")
    @NonNull
    private String packageName;

    /**
     * The purchase verify of purchase token.
     */
    @SerializedName("token")
    @NonNull
    private String purchaseToken;

    /**
     * The product id of the purchase.
     */
    @SerializedName("product_id")
    @NonNull
    private String productId;

    /**
     * Store the app type index.
     */
    @SerializedName("app_type_index")
    private int appTypeIndex;

    /**
     * Store the RevenueCat id.
     */
    @SerializedName("revenueCat_id")
    @NonNull
    private String revenueCatId;

    /**
     * Store the uuid of the device.
     */
    @SerializedName("uuid")
    @Nullable
    private String uuid;

    /**
     * Store the order id of the purchase.
     */
    @SerializedName("order_id")
    @NonNull
    private String orderId;

    /**
     * appTypeIndex, app and productType are three adjacent ints and easy to swap. app takes an
     * APP_ value and productType a PRODUCT_TYPE_ value, and neither is checked here, so any int is
     * sent as given.
     */
    public RequestPurchaseVerify(int appTypeIndex, int app, int productType, @NonNull String packageName, @NonNull String purchaseToken,
                                 @NonNull String productId, @NonNull String revenueCatId, @Nullable String uuid, @NonNull String orderId) {
        this.app = app;
        this.productType = productType;
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.appTypeIndex = appTypeIndex;
        this.revenueCatId = revenueCatId;
        // uuid is the only nullable field. With Gson's default settings, a null uuid is omitted
        // from the JSON rather than sent as null.
        this.uuid = uuid;
        this.orderId = orderId;
    }
}

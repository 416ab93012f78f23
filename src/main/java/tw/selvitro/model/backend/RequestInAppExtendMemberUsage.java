package tw.selvitro.model.backend;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Send the uuid and the in apply order id.
 */
public class RequestInAppExtendMemberUsage {
    /**
     * Store the device uuid that need to apply.
     */
    @SerializedName("uuid")
    @NonNull
    protected String uuid;

    /**
     * Store the in apply order id.
     */
    @SerializedName("order_id")
    @NonNull
    protected String orderId;

    /**
     * Both values are required and stored as given. The order id is sent as "order_id" next to the
     * device uuid it applies to.
     */
    public RequestInAppExtendMemberUsage(@NonNull String uuid, @NonNull String orderId) {
        this.uuid = uuid;
        this.orderId = orderId;
    }

    @NonNull
    public String getOrderId() {
        return orderId;
    }

    @NonNull
    public String getUuid() {
        return uuid;
    }
}

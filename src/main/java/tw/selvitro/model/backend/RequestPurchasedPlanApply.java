package tw.selvitro.model.backend;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Send the uuid and the order id for applying a purchased plan.
 */
public class RequestPurchasedPlanApply {
    /**
     * Store the uuid of device.
     */
    @SerializedName("uuid")
    @NonNull
    protected String uuid;

    /**
     * Store the plan order id.
     */
    @SerializedName("order_id")
    @NonNull
    protected String orderID;

    /**
     * Both values are stored as given and sent as "uuid" and "order_id".
     */
    public RequestPurchasedPlanApply(@NonNull String uuid, @NonNull String orderID) {
        this.uuid = uuid;
        this.orderID = orderID;
    }

    @NonNull
    public String getAction() {
        return orderID;
    }

    @NonNull
    public String getUuid() {
        return uuid;
    }
}

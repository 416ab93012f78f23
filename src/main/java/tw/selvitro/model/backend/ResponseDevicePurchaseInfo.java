/*
 * Holds a device's purchase records. Product maps one purchased plan's type, product and order
 * ids, and time fields from JSON, and its constructor lets code create one directly from four of
 * those values.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class ResponseDevicePurchaseInfo
{
    public static class Product
    {
        /**
         * Fields not set here (startAt, expiryTime, activateTime, unchecked, userType) stay null,
         * false or 0 on an object built this way.
         */
        public Product(int productType, String productId, String orderId, String endAt)
        {
            this.productType = productType;
            this.productId = productId;
            this.orderId = orderId;
            this.endAt = endAt;
        }

        @SerializedName("product_type") private int productType;
        @SerializedName("product_id") private String productId;
        @SerializedName("order_id") private String orderId;
        @SerializedName("start_at") private String startAt;
        @SerializedName("expiry_time") private String expiryTime;
        @SerializedName("activate_time") private String activateTime;
        @SerializedName("end_at") private String endAt;

        @SerializedName("unchecked") private boolean unchecked;
        /**
         * The JSON key is "use_type", while the field and getter say userType.
         */
        @SerializedName("use_type") private int userType;

        //region Getters
        public String getActivateTime() { return activateTime; }
        public String getEndAt() { return endAt; }
        public String getExpiryTime() { return expiryTime; }
        public String getOrderId() { return orderId; }
        public String getProductId() { return productId; }
        public int getProductType() { return productType; }
        public String getStartAt() { return startAt; }
        public int getUserType() { return userType; }
        public boolean isUnchecked() { return unchecked; }
        //endregion
    }
}

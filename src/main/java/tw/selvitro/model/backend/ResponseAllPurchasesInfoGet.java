/*
 * Response describing one purchase of a device-related product, extending DeviceInfoBase. It
 * carries start and end strings, product and use types, token, order id, activation and expiry
 * strings, and two flags. The start and end strings can be exported as Dates through
 * SharedDeviceInfoBase using a caller-supplied time zone. isExpired instead parses the end string
 * itself with a fixed pattern in UTC. Setters let the app adjust any field after parsing.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Only five fields are set by the constructor. The rest come from parsing or from the setters.
 */
public class ResponseAllPurchasesInfoGet extends DeviceInfoBase {

    @SerializedName("end_at")
    private String endAt;
    @SerializedName("product_type")
    private int product_type;
    @SerializedName("use_type")
    private int use_type;
    @SerializedName("start_at")
    private String startAt;
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("product_id")
    private String productId;
    @SerializedName("token")
    private String purchasesToken;
    /**
     * Primitive boolean, so a missing "unchecked" key reads as false.
     */
    @SerializedName("unchecked")
    private boolean unchecked;
    /**
     * A separate string from startAt and endAt. It is not used by the date helpers or by
     * isExpired.
     */
    @SerializedName("activate_time")
    private String activateTime;
    @SerializedName("expiry_time")
    private String expiryTime;
    @SerializedName("order_id")
    private String orderId;

    /**
     * Primitive, so false when "is_replaced" is absent.
     */
    @SerializedName("is_replaced")
    private boolean isReplaced;

    public ResponseAllPurchasesInfoGet(String startAt, String endAt, String productId, String purchasesToken, boolean unchecked) {
        this.startAt = startAt;
        this.endAt = endAt;
        this.productId = productId;
        this.purchasesToken = purchasesToken;
        this.unchecked = unchecked;
    }

    /**
     * Uses the shared backend date conversion with the given zone. It differs from isExpired,
     * which always reads endAt as UTC.
     */
    @Nullable
    public Date exportEndAt(final @NonNull TimeZone timeZone) {
        return SharedDeviceInfoBase.convertFromBackendDateStr(this.endAt, timeZone);
    }

    @Nullable
    public Date exportStartAt(final @NonNull TimeZone timeZone) {
        return SharedDeviceInfoBase.convertFromBackendDateStr(this.startAt, timeZone);
    }


    public String getActivateTime() {
        return activateTime;
    }

    public String getEndAt() {
        return endAt;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }
    public int getUse_type() {
        return use_type;
    }
    public String getUuid() {
        return uuid;
    }
    /**
     * Expiry is decided from endAt alone, parsed as "yyyy-MM-dd HH:mm:ss" in UTC. A null or empty
     * endAt, or any parse exception, yields false, so an unreadable end time counts as not
     * expired.
     */
    public boolean isExpired() {
        String expirationDateStr = getEndAt();
        boolean isExpired = false;
        if (expirationDateStr != null && !expirationDateStr.isEmpty()) {
            try {
                // The pattern is fixed while the locale is the device default. The zone is forced
                // to UTC, so the same string gives the same instant on every device.
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date expirationDate = formatter.parse(expirationDateStr);
                if (expirationDate == null) {
                    return false;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(expirationDate);
                // The comparison is strict: an end time equal to the current millisecond is not
                // yet expired.
                isExpired = expirationDate.getTime() < System.currentTimeMillis();
            } catch (Exception ex) {
                // Exceptions are printed and swallowed, and isExpired keeps its initial false.
                ex.printStackTrace();
            }
        }
        return isExpired;
    }
    public String  getPurchasesToken() {
        return purchasesToken;
    }

    public int getProduct_type() {
        return product_type;
    }

    public String getStartAt() {
        return startAt;
    }

    public boolean isUnchecked() {
        return unchecked;
    }

    public boolean isReplaced() {
        return isReplaced;
    }
    public void setActivateTime(String activateTime) {
        this.activateTime = activateTime;
    }

    public void setEndAt(String endAt) {
        this.endAt = endAt;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProduct_type(int product_type) {
        this.product_type = product_type;
    }

    public void setPurchasesToken(String purchasesToken) {
        this.purchasesToken = purchasesToken;
    }

    public void setReplaced(boolean replaced) {
        isReplaced = replaced;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public void setUnchecked(boolean unchecked) {
        this.unchecked = unchecked;
    }

    public void setUse_type(int use_type) {
        this.use_type = use_type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

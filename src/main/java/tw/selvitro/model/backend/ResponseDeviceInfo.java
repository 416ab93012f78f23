/*
 * Holds one device's details as returned by the backend. Gson fills the fields from the JSON keys
 * named in each @SerializedName, and the values are read back only through getters, since no field
 * has a setter. The number fields are primitive int, so a key missing from the response reads as
 * 0, and a missing is_change reads as false; absent strings stay null. The admin and switch-owner
 * fields declared after the getters are mapped the same way as those at the top, because their
 * place in the class does not change parsing.
 */
package tw.selvitro.model.backend;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseDeviceInfo implements IBackendUuidType
{
    /**
     * The JSON key is spelled "creat_date". The annotation, not the field name, decides what Gson
     * reads, so the key must stay exactly as written for create_date to be filled.
     */
    @SerializedName("creat_date")
    @Expose
    private String create_date;
    @SerializedName("active_date")
    @Expose
    private String active_date;
    @SerializedName("all_share_times")
    @Expose
    private int all_share_times;
    @SerializedName("per_month_share_times")
    @Expose
    private int per_month_share_times;
    @SerializedName("this_month_share_times")
    @Expose
    private int this_month_share_times;
    @SerializedName("usage")
    @Expose
    private int usage;
    @SerializedName("max_usage")
    @Expose
    private int max_usage;
    @SerializedName("share_amount")
    @Expose
    private int share_amount;
    @SerializedName("max_share")
    @Expose
    private int max_share;
    @SerializedName("chowhub_mode")
    @Expose
    private int chowhub_mode;
    @SerializedName("is_change")
    @Expose
    private boolean is_change;
    /**
     * Coordinates arrive as strings under "lati" and "longi" and are returned as text, with no
     * numeric parsing in this class.
     */
    @SerializedName("lati")
    @Expose
    private String latitude;
    @SerializedName("longi")
    @Expose
    private String longitude;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("batch_num")
    @Expose
    private String batch_num;
    @SerializedName("serial_id")
    @Expose
    private String serial_id;
    @SerializedName("product_image")
    @Expose
    private String product_image;
    @SerializedName("uuid_expiry_date")
    @Expose
    private String uuid_expiry_date;
    @SerializedName("uuid_type")
    @Expose
    private String uuid_type;
    /**
     * The record's "id" key is exposed through getDeviceId rather than a getId method.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("product_type")
    @Expose
    private String product_type;

    //region Getters
    public String getActiveDate() {
        return active_date;
    }
    @Nullable
    public String getAdminUser() {
        return adminUser;
    }
    public int getAllShareTimes() {
        return all_share_times;
    }
    public String getBatchNum() {
        return batch_num;
    }
    public int getChowHubMode() {
        return chowhub_mode;
    }
    public String getCity() {
        return city;
    }
    public String getCountry() {
        return country;
    }
    public String getCreateDate() {
        return create_date;
    }
    public int getDeviceId() {
        return id;
    }
    public boolean getIsChange() {
        return is_change;
    }
    public String getLatitude() {
        return latitude;
    }
    public String getLongitude() {
        return longitude;
    }
    public int getMaxShare() {
        return max_share;
    }
    public int getMaxUsage() {
        return max_usage;
    }
    @Nullable
    public String getOriginalAdminUser() {
        return originalAdminUser;
    }
    public int getPerMonthShareTimes() {
        return per_month_share_times;
    }
    public String getProductImage() {
        return product_image;
    }
    public String getProductType() {
        return product_type;
    }
    public String getSerialId() {
        return serial_id;
    }
    public int getShareAmount() {
        return share_amount;
    }
    @Nullable
    public String getSwitchOwnerDate() {
        return switchOwnerDate;
    }
    public String getSwitchOwnerIdentity() {
        return switchOwnerIdentity;
    }
    @Nullable
    public String getSwitchOwnerInfo() {
        return switchOwnerInfo;
    }
    public String getSwitchOwnerRequester() {
        return switchOwnerRequester;
    }
    public int getThisMonthShareTimes() {
        return this_month_share_times;
    }
    public String getUUIDExpiryDate() {
        return uuid_expiry_date;
    }
    public int getUsage() {
        return usage;
    }
    public String getUuidType() {
        return uuid_type;
    }
    //endregion

    //region Extension
    @SerializedName("admin_user")
    @Expose
    @Nullable
    private String adminUser;
    @SerializedName("original_admin_user")
    @Expose
    @Nullable
    private String originalAdminUser;
    @SerializedName("switch_owner_date")
    @Expose
    @Nullable
    private String switchOwnerDate;
    @SerializedName("switch_owner_identity")
    @Expose
    private String switchOwnerIdentity;
    @SerializedName("switch_owner_info")
    @Expose
    @Nullable
    private String switchOwnerInfo;
    @SerializedName("switch_owner_requester")
    @Expose
    private String switchOwnerRequester;
    //endregion
}

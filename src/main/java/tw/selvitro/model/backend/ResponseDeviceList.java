/*
 * Models a device-list response made of four lists, read from user_devices, admin_devices,
 * share_devices and custom_info. Device carries one device's details and, through
 * updateIntoDevice, copies a chosen subset of them into a BasicDevice model. ShareDevice wraps a
 * full Device under "devies_info" together with the share's schedule and limits. DeviceName ties a
 * uuid to a display name. Each list is created empty when the response object is constructed, so a
 * key missing from the response leaves an empty list rather than null.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import tw.selvitro.model.BasicDevice;

public class ResponseDeviceList
    implements Serializable, IBackendUuidType
{
    /**
     * Returns the live list, not a copy, so a caller's changes are seen by every later call on
     * this response.
     */
    public ArrayList<Device> getUserDevices() {
        return userDevices;
    }
    public ArrayList<Device> getAdminDevices() {
        return adminDevices;
    }
    public ArrayList<ShareDevice> getShareDevices() {
        return shareDevices;
    }
    public ArrayList<DeviceName> getDeviceNames() {
        return deviceNames;
    }

    /**
     * Gson replaces this empty list only when the response contains the key.
     */
    @SerializedName("user_devices")
    @Expose
    private ArrayList<Device> userDevices = new ArrayList<>();
    @SerializedName("admin_devices")
    @Expose
    private ArrayList<Device> adminDevices = new ArrayList<>();
    @SerializedName("share_devices")
    @Expose
    private ArrayList<ShareDevice> shareDevices = new ArrayList<>();
    /**
     * Display names are kept apart from the Device entries; each one is linked to a device only by
     * its uuid string.
     */
    @SerializedName("custom_info")
    @Expose
    private ArrayList<DeviceName> deviceNames = new ArrayList<>();

    /**
     * Declared static, so Gson can build it without an enclosing ResponseDeviceList. The same type
     * serves the user and admin lists and the deviceInfo of each ShareDevice.
     */
    public static class Device
        implements Serializable
    {
        //region Default fields
        @SerializedName("iot_endpoint")
        @Expose
        private String awsIotEndpoint;
        @SerializedName("product_image")
        @Expose
        private String productImage;
        @SerializedName("admin_user")
        @Expose
        @Nullable
        private String adminUser;
        @SerializedName("original_admin_user")
        @Expose
        @Nullable
        private String originalAdminUser;
        @SerializedName("city")
        @Expose
        private String city;
        /**
         * The "country" key is stored as regionCode and read through getRegionCode; this class has
         * no getCountry.
         */
        @SerializedName("country")
        @Expose
        private String regionCode;
        /**
         * ResponseDeviceInfo reads is_change as a boolean and the share counts as ints, but here
         * they are kept as strings and returned unparsed.
         */
        @SerializedName("is_change")
        @Expose
        private String isChange;
        @SerializedName("active_date")
        @Expose
        private String activeDate;
        /**
         * usage and maxUsage are boxed Integer, so an absent key gives null rather than 0.
         */
        @SerializedName("usage")
        @Expose
        private Integer usage;
        @SerializedName("batch_num")
        @Expose
        private String batchNum;
        @SerializedName("all_share_times")
        @Expose
        private String allShareTimes;
        @SerializedName("this_month_share_times")
        @Expose
        private String thisMonthShareTimes;
        @SerializedName("creat_date")
        @Expose
        private String createDate;
        @SerializedName("longi")
        @Expose
        private String longitude;
        /**
         * The product value comes from the "devies_type" key as the backend names it, and is read
         * through getProduct.
         */
        @SerializedName("devies_type")
        @Expose
        private String product;
        @SerializedName("uuid")
        @Expose
        private String uuid;
        @SerializedName("lati")
        @Expose
        private String latitude;
        @SerializedName("max_usage")
        @Expose
        private Integer maxUsage;
        @SerializedName("uuid_type")
        @Expose
        private String uuidType;
        @SerializedName("per_month_share_times")
        @Expose
        private String perMonthShareTimes;
        @SerializedName("serial_id")
        @Expose
        private String serialId;
        /**
         * When is_restricted_by_usage is missing, the initialiser's false stays in place.
         */
        @SerializedName("is_restricted_by_usage")
        @Expose
        private boolean isRestrictedByUsage = false;
        //endregion

        //region Extension fields
        @SerializedName("product_type")
        @Expose
        private String productType;
        @SerializedName("bt_mac_address")
        @Expose
        @Nullable
        private String btAddress;
        @SerializedName("uuid_expiry_date")
        @Expose
        private String uuidExpiryDate;
        @SerializedName("switch_owner_identity")
        @Expose
        private String switchOwnerIdentity;
        @SerializedName("switch_owner_date")
        @Expose
        @Nullable
        private String switchOwnerDate;
        @SerializedName("switch_owner_info")
        @Expose
        @Nullable
        private String switchOwnerInfo;
        @SerializedName("switch_owner_requester")
        @Expose
        private String switchOwnerRequester;
        /**
         * Kept as the string the backend sends; updateIntoDevice passes it on to
         * setUsagePurchasePlanExpiryDate.
         */
        @SerializedName("usage_purchase_plan_expiry_time")
        @Expose
        private String usagePurchasePlanExpiryTime;
        @SerializedName("device_record_purchase_plan_product_id")
        @Expose
        private String deviceRecordPurchasePlanProductID;
        //endregion

        //region Getters
        public String getActiveDate() {
            return activeDate;
        }
        @Nullable
        public String getAdminUser() {
            return adminUser;
        }
        public String getAllShareTimes() {
            return allShareTimes;
        }
        public String getAwsIotEndpoint() {
            return awsIotEndpoint;
        }
        public String getBatchNum() {
            return batchNum;
        }
        @Nullable
        public String getBtAddress() { return btAddress; }
        public String getCity() {
            return city;
        }
        public String getCreateDate() {
            return createDate;
        }
        public String getDeviceRecordPurchasePlanProductID() {
            return deviceRecordPurchasePlanProductID;
        }
        public String getIsChange() {
            return isChange;
        }
        public String getLatitude() {
            return latitude;
        }
        public String getLongitude() {
            return longitude;
        }
        public Integer getMaxUsage() {
            return maxUsage;
        }
        @Nullable
        public String getOriginalAdminUser() {
            return originalAdminUser;
        }
        public String getPerMonthShareTimes() {
            return perMonthShareTimes;
        }
        public String getProduct() {
            return product;
        }
        public String getProductImage() {
            return productImage;
        }
        public String getProductType() {
            return productType;
        }
        public String getRegionCode() {
            return regionCode;
        }
        public String getSerialId() {
            return serialId;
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
        public String getThisMonthShareTimes() {
            return thisMonthShareTimes;
        }
        public Integer getUsage() {
            return usage;
        }
        public String getUsagePurchasePlanExpiryTime() {
            return usagePurchasePlanExpiryTime;
        }
        public String getUuid() {
            return uuid;
        }
        public boolean isRestrictedByUsage() { return isRestrictedByUsage; }
        public String getUuidExpiryDate() {
            return uuidExpiryDate;
        }
        public String getUuidType() {
            return uuidType;
        }
        //endregion

        //region Operation
        public void updateIntoDevice(@NonNull BasicDevice rBasicDevice)
        {
            rBasicDevice.setLatitude(this.getLatitude());
            rBasicDevice.setLongitude(this.getLongitude());
            rBasicDevice.setUsage(this.getUsage());
            rBasicDevice.setMaxUsage(this.getMaxUsage());
            rBasicDevice.setAwsEndpointStr(this.getAwsIotEndpoint());
            rBasicDevice.setBtAddress(this.getBtAddress());
            rBasicDevice.setProductType(this.getProductType());
            rBasicDevice.setUuidType(this.getUuidType());
            rBasicDevice.setAdminUser(this.getAdminUser());
            rBasicDevice.setOriginalAdminUser(this.getOriginalAdminUser());
            rBasicDevice.setSwitchOwnerInfo(this.getSwitchOwnerInfo());
            rBasicDevice.setSwitchOwnerIdentity(this.getSwitchOwnerIdentity());
            rBasicDevice.setSwitchOwnerDate(this.getSwitchOwnerDate());
            rBasicDevice.setSwitchOwnerRequester(this.getSwitchOwnerRequester());
            // The source field is named ...Time and the setter ...Date; the same string is passed
            // across unchanged.
            rBasicDevice.setUsagePurchasePlanExpiryDate(this.getUsagePurchasePlanExpiryTime());
            rBasicDevice.setDeviceRecordPurchasePlanProductID(this.getDeviceRecordPurchasePlanProductID());
            rBasicDevice.setIsRestrictedByUsage(this.isRestrictedByUsage());
        }
        //endregion
    }

    /**
     * One device shared with the user. It holds the share record's id, hash, sharer id and
     * authority, a full Device, the weekly day flags, the time window, the expiry date, the group
     * model and the usage-limit fields.
     */
    public class ShareDevice
        implements Serializable
    {
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("hash")
        @Expose
        private String hash;
        @SerializedName("sharer")
        @Expose
        private Integer sharer;
        @SerializedName("authority")
        @Expose
        private Integer authority;
        /**
         * Nested device details arrive under "devies_info" and are parsed as a full Device, so
         * updateIntoDevice is available on them too.
         */
        @SerializedName("devies_info")
        @Expose
        private Device deviceInfo;
        /**
         * Each weekday flag is kept as the string sent, not as a boolean.
         */
        @SerializedName("is_active_monday")
        @Expose
        private String isActiveMonday;
        @SerializedName("is_active_tuesday")
        @Expose
        private String isActiveTuesday;
        @SerializedName("is_active_wednesday")
        @Expose
        private String isActiveWednesday;
        @SerializedName("is_active_thursday")
        @Expose
        private String isActiveThursday;
        @SerializedName("is_active_friday")
        @Expose
        private String isActiveFriday;
        @SerializedName("is_active_saturday")
        @Expose
        private String isActiveSaturday;
        @SerializedName("is_active_sunday")
        @Expose
        private String isActiveSunday;
        @SerializedName("start_period_time")
        @Expose
        private String startPeriodTime;
        @SerializedName("end_period_time")
        @Expose
        private String endPeriodTime;
        /**
         * The "expiry_date" key fills expireDate, which is read through getExpireDate.
         */
        @SerializedName("expiry_date")
        @Expose
        private String expireDate;
        @SerializedName("created_at")
        @Expose
        private String createdAt;
        @SerializedName("groupmodel")
        @Expose
        private Integer groupmodel;
        @SerializedName("active_date")
        @Expose
        private String activeDate;
        /**
         * A primitive boolean, so a missing key reads as false.
         */
        @SerializedName("is_restricted_by_usage")
        @Expose
        private boolean isRestrictedByUsage;
        @SerializedName("usage_purchase_plan_expiry_time")
        @Expose
        private String usagePurchasePlanExpiryTime;
        @SerializedName("share_mode")
        @Expose
        private String shareMode;

        //region Getters
        public String getActiveDate() {
            return activeDate;
        }
        public Integer getAuthority() {
            return authority;
        }
        public String getCreatedAt() {
            return createdAt;
        }
        public Device getDeviceInfo() {
            return deviceInfo;
        }
        public String getEndPeriodTime() {
            return endPeriodTime;
        }
        public String getExpireDate() {
            return expireDate;
        }
        public Integer getGroupmodel() {
            return groupmodel;
        }
        public String getHash() {
            return hash;
        }
        public Integer getId() {
            return id;
        }
        public String getIsActiveFriday() {
            return isActiveFriday;
        }
        public String getIsActiveMonday() {
            return isActiveMonday;
        }
        public String getIsActiveSaturday() {
            return isActiveSaturday;
        }
        public String getIsActiveSunday() {
            return isActiveSunday;
        }
        public String getIsActiveThursday() {
            return isActiveThursday;
        }
        public String getIsActiveTuesday() {
            return isActiveTuesday;
        }
        public String getIsActiveWednesday() {
            return isActiveWednesday;
        }
        public boolean getIsRestrictedByUsage() {
            return isRestrictedByUsage;
        }
        public String getShareMode() {
            return shareMode;
        }
        public Integer getSharer() {
            return sharer;
        }
        public String getStartPeriodTime() {
            return startPeriodTime;
        }
        public String getUsagePurchasePlanExpiryTime() {
            return usagePurchasePlanExpiryTime;
        }
        //endregion
    }

    /**
     * One custom-name entry from custom_info, holding a device uuid, its display name, a creation
     * time and the usage-restriction flag.
     */
    public class DeviceName
        implements Serializable
    {
        @SerializedName("uuid")
        @Expose
        private String uuid;
        @SerializedName("display_name")
        @Expose
        private String displayName;
        @SerializedName("create_time")
        @Expose
        private String createTime;
        @SerializedName("is_restricted_by_usage")
        @Expose
        private boolean isRestrictedByUsage;

        //region Getters
        public String getCreateTime() {
            return createTime;
        }
        public String getDisplayName() {
            return displayName;
        }
        public String getUuid() {
            return uuid;
        }
        public boolean isRestrictedByUsage() { return isRestrictedByUsage; }
        //endregion
    }
}

/*
 * Device registration request body: identifiers, location, creation date, product type, batch and
 * serial numbers, and an optional Bluetooth MAC address that the constructor normalizes before
 * storing. Several JSON keys differ from the field names, such as creat_date and bt_mac_address.
 */
package tw.selvitro.model.backend;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class RequestDeviceAdd {
    @SerializedName("uuid")
    final String uuid;
    @SerializedName("devices_id")
    final String devices_id;
    @SerializedName("country")
    final String country;
    @SerializedName("lati")
    final String latitude;
    @SerializedName("longi")
    final String longitude;
    @SerializedName("creat_date")
    final String create_date;
    @SerializedName("product_type")
    final String product_type;
    @SerializedName("batch_num")
    final String batch_num;
    @SerializedName("serial_id")
    final String serial_id;
    @SerializedName("bt_mac_address")
    final String btAddress;

    public RequestDeviceAdd(String uuid, String id, String country, String latitude, String longitude, String create_date, String product_type, String batch_num, String serial_id, @Nullable String btAddress) {
        this.uuid = uuid;
        this.devices_id = id;
        this.country = country;
        this.latitude = latitude;
        this.longitude = longitude;
        this.create_date = create_date;
        this.product_type = product_type;
        this.batch_num = batch_num;
        this.serial_id = serial_id;
        this.btAddress = normalizeBtAddress(btAddress);
    }

    /**
     * Strips colons and lowercases, so "AA:BB:CC:11:22:33" becomes "aabbcc112233". A null address
     * stays null, which Gson leaves out of the JSON by default.
     */
    private String normalizeBtAddress(@Nullable String btAddress) {
        if (btAddress == null)
            return null;
        return btAddress.replace(":", "").toLowerCase();
    }
}

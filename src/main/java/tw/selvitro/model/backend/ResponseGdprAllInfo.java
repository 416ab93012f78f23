/*
 * Carries a user's stored data as the backend returns it: the user record plus the devices the
 * user administers, uses and shares, all read from JSON by Gson.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResponseGdprAllInfo {
    @Expose
    @SerializedName("user_info")
    private ResponseDeviceUser.User userInfo;
    /**
     * The three lists start empty, so a response that omits one of these keys leaves an empty list
     * rather than null.
     */
    @Expose
    @SerializedName("admin_devices")
    private ArrayList<ResponseDeviceList.Device> adminDevices = new ArrayList<>();
    @Expose
    @SerializedName("user_devices")
    private ArrayList<ResponseDeviceList.Device> userDevices = new ArrayList<>();
    @Expose
    @SerializedName("share_devices")
    private ArrayList<ResponseDeviceList.ShareDevice> shareDevices = new ArrayList<>();

}

/*
 * Holds an account's company details and device list from a company-list query. Every getter turns
 * a missing value into an empty string or an empty list, so callers need no null checks.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResponseQueryKaitronCompanyList {
    @SerializedName("account")
    private String account;
    @SerializedName("companyId")
    private String companyId;
    @SerializedName("companyName")
    private String companyName;
    @SerializedName("devices")
    private ArrayList<Device> devices;
    @SerializedName("email")
    private String email;
    @SerializedName("userName")
    private String userName;

    /**
     * Stays -1 when the response omits error_code; no getter exposes it here.
     */
    @SerializedName("error_code")
    private int error_code = -1;

    public String getAccount() {

        return account == null ? "" : account;
    }

    public String getCompanyId() {
        return companyId == null ? "" : companyId;
    }

    public String getCompanyName() {
        return companyName == null ? "" : companyName;
    }

    public ArrayList<Device> getDevices() {
        // A missing list gives a new empty list on each call, so additions to it are lost.
        return devices == null ? new ArrayList<Device>() : devices;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    /**
     * Device entries follow the same rule: each null field reads as an empty string.
     */
    public static class Device {
        @SerializedName("mac")
        private String mac;
        @SerializedName("name")
        private String name;
        @SerializedName("uuid")
        private String uuid;

        public String getMac() {
            return mac == null ? "" : mac;
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public String getUuid() {
            return uuid == null ? "" : uuid;
        }
    }
}

/*
 * One clock-in record, combining backend fields (device, user, company, app and server times) with
 * three display fields. The display fields are a view type, a title date and a content time, and
 * only these can be changed, through setters. The copy constructor copies the seven backend fields
 * only. A copy therefore starts with view type "1" and empty title and content strings, whatever
 * the source held.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class ResponseClockInHistory {

    /**
     * Display-only state, defaulting to "1", which the setter can replace.
     */
    private String mViewType = "1";
    private String mTitleDate = "";
    private String mContentTime = "";
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("appTime")
    private long appTime;
    @SerializedName("serverTime")
    private long serverTime;
    @SerializedName("userId")
    private String userId;
    /**
     * An int here, while ResponseCreateChowClockIn holds the same key as a String.
     */
    @SerializedName("tmtUserId")
    private int tmtUserId;
    @SerializedName("companyId")
    private String companyId;
    @SerializedName("deviceName")
    private String deviceName;


    /**
     * Copies through getters. Title and content strings are not copied, so a copy of an item whose
     * title was set starts with "" again.
     */
    public ResponseClockInHistory(ResponseClockInHistory item) {
        this.deviceId = item.getDeviceId();
        this.appTime = item.getAppTime();
        this.serverTime = item.getServerTime();
        this.userId = item.getUserId();
        this.tmtUserId = item.getTmtUserId();
        this.companyId = item.getCompanyId();
        this.deviceName = item.getDeviceName();
    }


    public long getAppTime() {
        return appTime;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getContentTime() {
        return mContentTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getTitleDate() {
        return mTitleDate;
    }

    public int getTmtUserId() {
        return tmtUserId;
    }

    public String getUserId() {
        return userId;
    }

    public String getViewType() {
        return mViewType;
    }

    public void setContentTime(String mContentTime) {
        this.mContentTime = mContentTime;
    }

    public void setTitleDate(String mTitleDate) {
        this.mTitleDate = mTitleDate;
    }

    public void setViewType(String viewType) {
        this.mViewType = viewType;
    }

}

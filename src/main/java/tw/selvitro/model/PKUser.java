/*
 * Models a signed-in user: access and refresh tokens with their update time, id, email, account,
 * and an int permission bitmask, plus widget and notify subscription flags, purchase tokens and
 * date ranges. The backend access and delete checks first call checkAllowPermissionInit, which
 * fills in a preset mask when the init bit is missing. The IFTTT checks and setters work on the
 * mask exactly as stored. Widget and notify access come from the subscription flags, not from the
 * mask.
 */
package tw.selvitro.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import tw.lanmeto.util.BitController;

public class PKUser {

    /**
     * Each flag is a distinct power of two, so several can share mPermission, combined with OR and
     * tested with AND without overlapping.
     */
    private static final int ALLOW_ACCESS_BACKEND_SERVER_BIT = 1;
    private static final int ALLOW_DELETE_BACKEND_DEVICE_BIT = 2;
    private static final int ALLOW_DELETE_BACKEND_ACCOUNT_BIT = 4;
    private static final int ALLOW_ACCESS_IFTTT_CONTROL_BIT = 8;
    private static final int ALLOW_ACCESS_IFTTT_FIRST_BILLING_FLOW_BIT = 16;
    private static final int ALLOW_PERMISSION_INIT_BIT = 32;
    private static final int ALLOW_ACCESS_WIDGET_CONTROL_BIT = 64;

    /**
     * An id equal to this value makes checkAllowPermissionInit choose the QC preset instead of the
     * normal one.
     */
    public static final int QC_ID = 0;
    /**
     * Each preset includes the init bit 32. QC is 32 alone, robot 33 adds backend access (32+1),
     * and normal 39 adds backend access, delete device and delete account (32+4+2+1).
     */
    protected static final int PERMISSION_QC_ACCOUNT = 32; //0x20|0
    protected static final int PERMISSION_ROBOT_ACCOUNT = 33; //0x21
    protected static final int PERMISSION_NORMAL_ACCOUNT = 39; //0x27

    //user info
    @Nullable
    private String mAuthType = null;
    /**
     * When handled by Gson, the annotated fields use the JSON keys named here; fields without the
     * annotation, such as mAuthType and the subscription fields, use their Java field names by
     * default.
     */
    @SerializedName("access_token")
    private String mAccessToken;
    @SerializedName("refresh_token")
    private String mRefreshToken;
    @SerializedName("latestUpdateAccessTokenTimeMs")
    private long mLatestUpdateAccessTokenTimeMs;
    @SerializedName("id")
    private Integer mId;
    @SerializedName("email")
    private String mEmail;
    @SerializedName("account")
    private String mAccount;
    @SerializedName("permission")
    protected int mPermission;

    private boolean mIsSubscribe1MonthWidget = false;
    private boolean mIsSubscribe1YearWidget = false;
    private String mGooglePlayOldPurchaseToken = "";
    private Date mWidgetStartDate = null;
    private Date mWidgetEndDate = null;

    private boolean mIsSubscribe1MonthNotify = false;
    private boolean mIsSubscribe1YearNotify = false;
    private String mGooglePlayOldNotifyPurchaseToken = "";
    private Date mNotifyStartDate = null;
    private Date mNotifyEndDate = null;

    /**
     * Null until setToken supplies a value or JSON provides expires_in, since neither constructor
     * sets it.
     */
    @SerializedName("expires_in")
    private Integer mTokenExpiresIn = null;

    /**
     * Leaves mAuthType null; the second constructor does the same work and also stores authType.
     */
    public PKUser(String accessToken,
                  String refreshToken,
                  long latestUpdateAccessTokenTimeMs,
                  Integer id,
                  String email,
                  String account,
                  int permission) {
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
        mLatestUpdateAccessTokenTimeMs = latestUpdateAccessTokenTimeMs;
        mId = id;
        mEmail = email;
        mAccount = account;
        mPermission = permission;
    }

    public PKUser(String accessToken,
                  String refreshToken,
                  long latestUpdateAccessTokenTimeMs,
                  Integer id,
                  String email,
                  String account,
                  int permission,
                  @Nullable String authType) {
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
        mLatestUpdateAccessTokenTimeMs = latestUpdateAccessTokenTimeMs;
        mId = id;
        mEmail = email;
        mAccount = account;
        mPermission = permission;
        mAuthType = authType;
    }

    /**
     * Returns at once when bit 32 is already set, so a mask is filled in only once. Otherwise a QC
     * id replaces the whole mask with 32 and drops any IFTTT bits, while any other id, or a null
     * id, ORs in 39 and keeps them. Example: mask 8 with id 5 gives 8 | 39 = 47, and mask 8 with
     * id 0 gives 32.
     */
    public void checkAllowPermissionInit() {
        if ((mPermission & ALLOW_PERMISSION_INIT_BIT) != 0) return;

        // The null check must come first because comparing the Integer with QC_ID unboxes it,
        // which would throw on null.
        if (mId != null && mId == QC_ID) {
            mPermission = PERMISSION_QC_ACCOUNT;
        } else {
            mPermission |= PERMISSION_NORMAL_ACCOUNT;
        }
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAccount() {
        return mAccount;
    }

    @Nullable
    public String getAuthType() {
        return mAuthType;
    }

    public String getEmail() {
        return mEmail;
    }

    public Date getEndDateNotifySubscribe() {
        return mNotifyEndDate;
    }

    public String getGooglePlayOldNotifyPurchaseToken() {
        return mGooglePlayOldNotifyPurchaseToken;
    }

    public String getGooglePlayOldPurchaseToken() {
        return mGooglePlayOldPurchaseToken;
    }

    public Integer getId() {
        return mId;
    }

    public long getLatestUpdateAccessTokenTimeMs() {
        return mLatestUpdateAccessTokenTimeMs;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public Date getStartDateNotifySubscribe() {
        return mNotifyStartDate;
    }

    public Integer getTokenExpiresIn() {
        return mTokenExpiresIn;
    }

    public Date getWidgetSubscribeEndDate() {
        return mWidgetEndDate;
    }

    public Date getWidgetSubscribeStartDate() {
        return mWidgetStartDate;
    }

    /**
     * True when either notify subscription flag is set; the permission mask plays no part.
     */
    public boolean isAllowAccessAdvancedNotify() {
        return mIsSubscribe1MonthNotify || mIsSubscribe1YearNotify;
    }

    public boolean isAllowAccessBackendServer() {
        // The mask is filled in before the test. A normal account then reads 39 & 1 = 1 (allowed),
        // and a QC account reads 32 & 1 = 0 (denied).
        checkAllowPermissionInit();
        return (mPermission & ALLOW_ACCESS_BACKEND_SERVER_BIT) != 0;
    }

    /**
     * Reads bit 8 as currently stored, without calling checkAllowPermissionInit, so it reflects
     * only the loaded permission value and setAllowAccessIFTTTControlBit.
     */
    public boolean isAllowAccessIFTTTControl() {
        return (mPermission & ALLOW_ACCESS_IFTTT_CONTROL_BIT) != 0;
    }

    public boolean isAllowAccessIFTTTFirstBillingFlow() {
        return (mPermission & ALLOW_ACCESS_IFTTT_FIRST_BILLING_FLOW_BIT) != 0;
    }

    /**
     * Widget access comes from the two widget subscription flags, not from any bit of mPermission.
     */
    public boolean isAllowAccessWidgetControl() {
        return mIsSubscribe1MonthWidget || mIsSubscribe1YearWidget;
    }

    public boolean isAllowDeleteBackendAccount() {
        checkAllowPermissionInit();
        return (mPermission & ALLOW_DELETE_BACKEND_ACCOUNT_BIT) != 0;
    }

    public boolean isAllowDeleteBackendDevice() {
        checkAllowPermissionInit();
        return (mPermission & ALLOW_DELETE_BACKEND_DEVICE_BIT) != 0;
    }

    public boolean isSubscribe1MonthNotify() {
        return mIsSubscribe1MonthNotify;
    }

    public boolean isSubscribe1MonthWidget() {
        return mIsSubscribe1MonthWidget;
    }

    public boolean isSubscribe1YearNotify() {
        return mIsSubscribe1YearNotify;
    }

    public boolean isSubscribe1YearWidget() {
        return mIsSubscribe1YearWidget;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    /**
     * 可控制 IFTTT
     * @param isAllow 是否允許
     */
    public void setAllowAccessIFTTTControlBit(boolean isAllow){
        // Applies BitController.or to the IFTTT control bit (8) when isAllow is true, and
        // BitController.clearBits otherwise. The return keeps the clear call from running after
        // the or call.
        if(isAllow){
            mPermission = BitController.or(mPermission,ALLOW_ACCESS_IFTTT_CONTROL_BIT);
            return;
        }
        mPermission = BitController.clearBits(mPermission, ALLOW_ACCESS_IFTTT_CONTROL_BIT);
    }

    public void setAllowAccessIFTTTFirstBillingFlowBit(boolean isAllow) {
        if (isAllow) {
            mPermission = BitController.or(mPermission, ALLOW_ACCESS_IFTTT_FIRST_BILLING_FLOW_BIT);
        } else {
            mPermission = BitController.clearBits(mPermission, ALLOW_ACCESS_IFTTT_FIRST_BILLING_FLOW_BIT);
        }
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setGooglePlayOldNotifyPurchaseToken(String googlePlayOldNotifyPurchaseToken) {
        mGooglePlayOldNotifyPurchaseToken = googlePlayOldNotifyPurchaseToken;
    }

    public void setGooglePlayOldPurchaseToken(String googlePlayOldPurchaseToken) {
        mGooglePlayOldPurchaseToken = googlePlayOldPurchaseToken;
    }

    public void setId(Integer id) {
        mId = id;
    }

    public void setIsSubscribe1MonthNotify(boolean isSubscribe1MonthNotify) {
        mIsSubscribe1MonthNotify = isSubscribe1MonthNotify;
    }

    public void setIsSubscribe1MonthWidget(boolean isSubscribe1MonthWidget) {
        mIsSubscribe1MonthWidget = isSubscribe1MonthWidget;
    }

    public void setIsSubscribe1YearNotify(boolean isSubscribe1YearNotify) {
        mIsSubscribe1YearNotify = isSubscribe1YearNotify;
    }

    public void setIsSubscribe1YearWidget(boolean isSubscribe1YearWidget) {
        mIsSubscribe1YearWidget = isSubscribe1YearWidget;
    }

    /**
     * Separate from setToken, which changes both tokens and the expiry but leaves this timestamp
     * as it was unless this method is called.
     */
    public void setLatestUpdateAccessTokenTime(long latestUpdateAccessTokenTimeMs) {
        mLatestUpdateAccessTokenTimeMs = latestUpdateAccessTokenTimeMs;
    }

    public void setNotifyEndDate(Date notifyEndDate) {
        mNotifyEndDate = notifyEndDate;
    }

    public void setNotifyStartDate(Date notifyStartDate) {
        mNotifyStartDate = notifyStartDate;
    }

    /**
     * Overwrites both tokens and the expiry together; passing a null tokenExpiresIn clears the
     * stored expiry.
     */
    public void setToken(String accessToken, String refreshToken, Integer tokenExpiresIn) {
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
        mTokenExpiresIn = tokenExpiresIn;
    }

    public void setWidgetEndDate(Date widgetEndDate) {
        mWidgetEndDate = widgetEndDate;
    }

    public void setWidgetStartDate(Date widgetStartDate) {
        mWidgetStartDate = widgetStartDate;
    }
}

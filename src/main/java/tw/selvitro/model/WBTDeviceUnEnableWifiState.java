/*
 * Mutable state kept per device, identified by a non-null wbtDeviceUUID string, with three
 * independent flags: whether to show the enable notice, the enable state, and a skip flag. The
 * constructor requires all four values, and every field has both a getter and a setter.
 */
package tw.selvitro.model;

import androidx.annotation.NonNull;

public class WBTDeviceUnEnableWifiState {
    @NonNull private String mWbtDeviceUUID;
    private boolean mShowEnableNotice;
    private boolean mEnableState;

    private boolean mIsSkip;

    public WBTDeviceUnEnableWifiState(@NonNull String wbtDeviceUUID, boolean showEnableNotice, boolean enableState, boolean isSkip) {
        mWbtDeviceUUID = wbtDeviceUUID;
        mShowEnableNotice = showEnableNotice;
        mEnableState = enableState;
        mIsSkip = isSkip;
    }

    @NonNull
    public String getWbtDeviceUUID() {
        return mWbtDeviceUUID;
    }

    public boolean isEnableState() {
        return mEnableState;
    }

    public boolean isShowEnableNotice() {
        return mShowEnableNotice;
    }

    /**
     * The skip flag's accessors keep the field's m prefix in their names, ismIsSkip and
     * setmIsSkip, so callers must use these exact names.
     */
    public boolean ismIsSkip() {
        return mIsSkip;
    }

    public void setEnableState(boolean enableState) {
        mEnableState = enableState;
    }

    public void setShowEnableNotice(boolean showEnableNotice) {
        mShowEnableNotice = showEnableNotice;
    }

    public void setWbtDeviceUUID(@NonNull String wbtDeviceUUID) {
        mWbtDeviceUUID = wbtDeviceUUID;
    }

    public void setmIsSkip(boolean IsSkip) {
        mIsSkip = IsSkip;
    }
}

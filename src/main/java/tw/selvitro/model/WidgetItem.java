/*
 * Mutable row data for a widget device entry: uid, enabled flag, name, subtitle, device type, UUID
 * type, product type and uniCode, all set by the constructor. The fields are package-private, so
 * code in this package can read or write them without the accessors. Only uid and uniCode have no
 * setters.
 */
package tw.selvitro.model;

public class WidgetItem {
    String mUid;
    boolean mIsEnable;
    String mDeviceName;
    String mSubTitle;
    String mDeviceType;
    String mUUIDType;
    String mProductType;
    String mDeviceUniCode;

    public WidgetItem(String uid,
                      boolean isEnable,
                      String deviceName,
                      String subTitle,
                      String deviceType,
                      String UUIDType,
                      String productType,
                      String uniCode) {
        mUid = uid;
        mIsEnable = isEnable;
        mDeviceName = deviceName;
        mSubTitle = subTitle;
        mDeviceType = deviceType;
        mUUIDType = UUIDType;
        mProductType = productType;
        mDeviceUniCode = uniCode;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getProductType() {
        return mProductType;
    }

    /**
     * Turns a null subtitle into an empty string and stores it, so this getter never returns null
     * and later direct reads of mSubTitle also see "". Example: if the item is built with subTitle
     * null, the first call returns "". A later setSubTitle(null) restores null until the next
     * call.
     */
    public String getSubTitle() {
        if (mSubTitle == null) {
            mSubTitle = "";
        }
        return mSubTitle;
    }

    public String getUUIDType() {
        return mUUIDType;
    }

    public String getUid() {
        return mUid;
    }

    public String getUniCode() {
        return mDeviceUniCode;
    }

    public boolean isEnable() {
        return mIsEnable;
    }


    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    public void setIsEnable(boolean isEnable) {
        mIsEnable = isEnable;
    }

    public void setProductType(String productType) {
        mProductType = productType;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    public void setUUIDType(String UUIDType) {
        mUUIDType = UUIDType;
    }
}

/*
 * An access point described by mode, enctype and status codes. Only enctype 1 counts as open.
 */
package tw.selvitro.model.wifiApInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PKAvapiWifiAp extends PkWifiAp {
    public static final int UNKNOWN_ENCTYPE = 255;
    private int mMode;
    private int mEnctype;
    private int mStatus;

    /**
     * The signal percentage passes through setSignalPercentage, so it is clamped to 0 to 100.
     */
    public PKAvapiWifiAp(String ssid, int mode, int enctype, int signalPercentage, int status){
        super(ssid);
        this.mMode = mode;
        this.mEnctype = enctype;
        super.setSignalPercentage(signalPercentage);
        this.mStatus = status;
    }

    public int getMode() {
        return mMode;
    }

    public int getEnctype() {
        return mEnctype;
    }
    public int getStatus(){
        return mStatus;
    }

    @Override
    public boolean isOpenWifi() {
        return this.mEnctype == 1;
    }

    @Nullable
    public static PKAvapiWifiAp exportDefaultHideSsidAp(@NonNull String ssid, @NonNull String password) {
        // A password of 1 to 7 characters gives null. Otherwise the result has mode 1, enctype 1
        // (open) for an empty password or 6 for any other, and signal and status 0.
        if(!password.isEmpty() && password.length() < 8 ) return null;
        PKAvapiWifiAp avapiWifiAp = new PKAvapiWifiAp(ssid, 1 ,
                password.isEmpty() ? 1 : 6, 0, 0);
        avapiWifiAp.setPassword(password);
        return avapiWifiAp;
    }
}

/*
 * An access point described by an auth text, where only an exact, case-sensitive "OPEN" counts as
 * open. The two-argument constructor sets the signal to 90 instead of taking one.
 */
package tw.selvitro.model.wifiApInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PKRdtWifiAp extends PkWifiAp {
    private static final String WIFI_AUTH_OPEN = "OPEN";
    private static final int DEFAULT_SIGNAL_PERCENTAGE = 90;

    @NonNull
    private String mAUTH;
    public PKRdtWifiAp(@NonNull String ssid, @NonNull String auth, int signalPercentage) {
        super(ssid);
        this.mAUTH = auth;
        super.setSignalPercentage(signalPercentage);
    }

    public PKRdtWifiAp(@NonNull String ssid, @NonNull String auth) {
        super(ssid);
        this.mAUTH = auth;
        super.setSignalPercentage(DEFAULT_SIGNAL_PERCENTAGE);
    }

    @Nullable
    public static PKRdtWifiAp exportDefaultHideSsidAp(@NonNull String ssid, @NonNull String password) {
        // A password of 1 to 7 characters gives null. The auth text is set empty, which never
        // equals "OPEN", so isOpenWifi is false even when the password is empty.
        if(!password.isEmpty() && password.length() < 8 ) return null;
        PKRdtWifiAp wifiAp = new PKRdtWifiAp(ssid, "");
        wifiAp.setPassword(password);
        return wifiAp;
    }

    @NonNull
    public String getAUTH() {
        return this.mAUTH;
    }

    @Override
    public boolean isOpenWifi() {
        return this.mAUTH.equals(WIFI_AUTH_OPEN);
    }

    @Override
    public void setSecurityType(int securityType) {
        // This only passes the value to PkWifiAp, whose setSecurityType does nothing, so the call
        // has no effect.
        super.setSecurityType(securityType);
    }
}

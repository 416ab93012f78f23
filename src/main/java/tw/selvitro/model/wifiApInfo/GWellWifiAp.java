/*
 * An access point described by an integer type and a small signal count. Type 0 counts as open.
 */
package tw.selvitro.model.wifiApInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GWellWifiAp extends PkWifiAp {
    int type;

    public GWellWifiAp(@NonNull String ssid, int type, int signal) {
        super(ssid);
        this.type = type;
        // Each signal step is worth 25 percent, so 3 gives 75, and anything above 4 is clamped to
        // 100 by setSignalPercentage.
        super.setSignalPercentage(signal * 25);
    }

    @Override
    public boolean isOpenWifi() {
        return this.type == 0;
    }

    @Nullable
    public static GWellWifiAp exportDefaultHideSsidAp(@NonNull String ssid, @NonNull String password) {
        // A password of 1 to 7 characters gives null. An empty password gives type 0 (open), any
        // other gives type 2, and the signal is 0.
        if(!password.isEmpty() && password.length() < 8 ) return null;
        GWellWifiAp wifiAp = new GWellWifiAp(ssid, password.isEmpty() ? 0 : 2, 0);
        wifiAp.setPassword(password);
        return wifiAp;
    }
}

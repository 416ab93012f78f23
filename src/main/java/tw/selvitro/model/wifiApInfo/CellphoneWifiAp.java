/*
 * Wraps an Android ScanResult from the phone's own scan. The signal percentage comes from the scan
 * level in dBm through convertSignalDBToPercentage. Openness is judged from the capabilities text.
 */
package tw.selvitro.model.wifiApInfo;

import android.net.wifi.ScanResult;

import androidx.annotation.NonNull;

public class CellphoneWifiAp extends PkWifiAp {
    @NonNull
    private ScanResult scanResult;

    public CellphoneWifiAp(@NonNull String ssid, @NonNull ScanResult scanResult) {
        super(ssid);
        this.scanResult = scanResult;
        // The level is in dBm, so -70 gives 2 × 30 = 60 percent.
        super.setSignalPercentage(convertSignalDBToPercentage(scanResult.level));
    }
    @NonNull
    public ScanResult getScanResult() {
        return this.scanResult;
    }

    @Override
    public boolean isOpenWifi() {
        // These are substring checks, so any capability text containing WEP, PSK, EAP or SAE
        // counts as secured.
        return (!scanResult.capabilities.contains(PkWifiAp.SECURITY_TYPE_WEP))
                && (!scanResult.capabilities.contains("PSK"))
                && (!scanResult.capabilities.contains("EAP"))
                && (!scanResult.capabilities.contains("SAE"));
    }

    public void setSewcurityType(int securityType) {}
}

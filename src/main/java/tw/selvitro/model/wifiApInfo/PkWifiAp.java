/*
 * The base for each access-point type. It holds the SSID, an optional password and a signal
 * percentage kept within 0 to 100. It supplies defaults that subclasses may override: security
 * type 1, encryption type 4 and a setSecurityType that does nothing. Subclass constructors set the
 * signal through setSignalPercentage, and convertSignalDBToPercentage turns a dBm reading into
 * that scale.
 */
package tw.selvitro.model.wifiApInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class PkWifiAp implements IWifiAp{
    /**
     * CellphoneWifiAp uses SECURITY_TYPE_WEP as a substring to look for in scan capabilities.
     */
    public static final String SECURITY_TYPE_WEP = "WEP";
    public static final String SECURITY_TYPE_WPA_PSK = "WPA PSK";
    public static final String SECURITY_TYPE_WPA2_PSK = "WPA2 PSK";
    public static final String SECURITY_TYPE_WPA3 = "WPA3";
    public static final String SECURITY_TYPE_WPA2_WPA3 = "WPA2orWPA3";
    public static final String SECURITY_TYPE_WPA_WPA2 = "WPAorWPA2";
    public static final String SECURITY_TYPE_OPEN = "OPEN";
    @NonNull
    private String mSSID;
    @Nullable
    private String mPassword;
    /**
     * This stays 0 until setSignalPercentage is called.
     */
    private int mSignalPercentage;

    public PkWifiAp(@NonNull String ssid) {
        mSSID = ssid;
    }

    /* Override */

    @Override
    public int getEncryptionType() {
        return 4;
    }

    @Override
    public int getSecurityType() {
        return 1;
    }

    @Override
    @Nullable
    public String getPassword() {
        return mPassword;
    }

    @Override
    public int getSignalPercentage() {
        return mSignalPercentage;
    }

    @Override
    @NonNull
    public String getSsid() {
        return mSSID;
    }

    @Override
    public void setPassword(@Nullable final String password) {
        mPassword = password;
    }

    @Override
    public void setSecurityType(int securityType) {}

    /**
     *
     * @param percent given percentage
     */
    public void setSignalPercentage(int percent) {
        // Out-of-range values are clamped, so 120 becomes 100 and -5 becomes 0.
        if(percent > 100){
            percent = 100;
        }
        else if(percent < 0){
            percent = 0;
        }
        mSignalPercentage = percent;
    }

    /**
     *
     * @param dBm signal dBm, suggest signal between -50dBm ~ -100dBm, but may have larger range.
     * @return fit percentage
     */
    public static int convertSignalDBToPercentage(final int dBm){
        // The scale is linear at 2 percent per dB between -100 and -50. So -75 gives 50, anything
        // at or below -100 gives 0, and anything at or above -50 gives 100.
        if(dBm <= -100) return 0;
        if(dBm >= -50) return 100;
        return 2 * (dBm + 100);
    }

}

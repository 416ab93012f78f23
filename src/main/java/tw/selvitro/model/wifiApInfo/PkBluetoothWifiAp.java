/*
 * An access point described by operation mode, channel, security type and encryption type codes.
 * It keeps its own security and encryption values, which replace the fixed 1 and 4 from PkWifiAp,
 * and setSecurityType can change the security code. It is open only when both codes are 0.
 */
package tw.selvitro.model.wifiApInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PkBluetoothWifiAp extends PkWifiAp {

    int mOperationMode;
    int mChannelNumber;
    /**
     * getSecurityType and setSecurityType read and write this field, and isOpenWifi tests it with
     * mEncryptionType.
     */
    int mSecurityType;
    int mEncryptionType;

    public PkBluetoothWifiAp(@NonNull String ssid, int operationMode, int channelNumber,
                             int securityType, int encryptionType, int signalPercentage) {
        super(ssid);
        mOperationMode = operationMode;
        mChannelNumber = channelNumber;
        mSecurityType = securityType;
        mEncryptionType = encryptionType;
        super.setSignalPercentage(signalPercentage);
    }

    @Override
    public boolean isOpenWifi() {
        // Both codes must be 0, so security 0 with encryption 4 still counts as secured.
        return mSecurityType == 0 && mEncryptionType == 0;
    }

    @Override
    public void setSecurityType(int securityType) {
        mSecurityType = securityType;
    }

    public int getOperationMode() {
        return mOperationMode;
    }

    public int getChannelNumber() {
        return mChannelNumber;
    }

    @Override
    public int getEncryptionType() {
        return mEncryptionType;
    }

    @Override
    public int getSecurityType() {
        return mSecurityType;
    }

    /**
     * A password of 1 to 7 characters gives null. An empty password gives security 0 and
     * encryption 0, so isOpenWifi is true, and any other password gives 1 and 4. Mode, channel and
     * signal are all 0.
     */
    @Nullable
    public static PkBluetoothWifiAp exportDefaultHideSsidAp(@NonNull String ssid, @NonNull String password) {
        if(!password.isEmpty() && password.length() < 8 ) return null;
        PkBluetoothWifiAp wifiAp = new PkBluetoothWifiAp(ssid, 0, 0,
                password.isEmpty() ? 0 : 1, password.isEmpty() ? 0 : 4, 0);
        wifiAp.setPassword(password);
        return wifiAp;
    }

    /**
     * This applies the same length check, but the caller picks both codes, so an empty password
     * with nonzero codes still gives a secured entry. It also returns null for a password of 1 to
     * 7 characters.
     */
    public static PkBluetoothWifiAp exportDefaultHideSsidAp(@NonNull String ssid, @NonNull String password, @NonNull int securityType, @NonNull int encryptionType) {
        if(!password.isEmpty() && password.length() < 8 ) return null;
        PkBluetoothWifiAp wifiAp = new PkBluetoothWifiAp(ssid, 0, 0,
                securityType, encryptionType, 0);
        wifiAp.setPassword(password);
        return wifiAp;
    }

}

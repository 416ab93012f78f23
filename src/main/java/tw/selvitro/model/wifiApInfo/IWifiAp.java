/*
 * A common view of an access point: SSID, optional password, an open-or-secured test, signal as 0
 * to 100 percent, and integer security and encryption codes whose values each implementation
 * chooses.
 */
package tw.selvitro.model.wifiApInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IWifiAp {

    boolean isOpenWifi();

    @Nullable
    String getPassword();

    @NonNull
    String getSsid();

    /**
     * 取得無線網路訊號強度
     *
     *
     * @return 0 ~ 100 等同於 100%
     */
    int getSignalPercentage();

    void setPassword(@Nullable String password);

    void setSecurityType(int securityType);

    int getSecurityType();

    int getEncryptionType();


}

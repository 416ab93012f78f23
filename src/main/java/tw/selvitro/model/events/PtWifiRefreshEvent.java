/*
 * Passes a refreshed list of Wi-Fi access points, or null, to whoever reads the event.
 */
package tw.selvitro.model.events;

import androidx.annotation.Nullable;

import java.util.List;

import tw.selvitro.model.wifiApInfo.IWifiAp;

public class PtWifiRefreshEvent {
    /** List of the local IWifiAp */
    @Nullable
    private List<IWifiAp> mWifiApList;

    public PtWifiRefreshEvent(@Nullable List<IWifiAp> wifiApList) {
        // Stored by reference, not copied.
        mWifiApList = wifiApList;
    }

    @Nullable
    public List<IWifiAp> getWifiApList() {
        return mWifiApList;
    }
}

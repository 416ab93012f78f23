/*
 * Carries the chosen PkWifiAp in a public field, with no getter.
 */
package tw.evvedor.events;

import tw.selvitro.model.wifiApInfo.PkWifiAp;

public class PtWifiSelectEvent {
    public PkWifiAp wifiAp;

    public PtWifiSelectEvent(PkWifiAp wifiAp) {
        this.wifiAp = wifiAp;
    }
}

/*
 * Takes a BallastConfiguration LampBurnHoursTripPoint attribute callback and a long, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BallastConfigurationLampBurnHoursTripPointNotifier {
    public static void reportAttribute(ChipClusters.BallastConfigurationCluster.LampBurnHoursTripPointAttributeCallback callback, long value) {
    }
}

/*
 * Accepts a BallastConfiguration LampBurnHours attribute callback and a long value, and returns at
 * once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BallastConfigurationLampBurnHoursCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.BallastConfigurationCluster.LampBurnHoursAttributeCallback callback,
            long remainingCapacity) {
    }
}

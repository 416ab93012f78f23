/*
 * Takes a BallastConfiguration LampRatedHours attribute callback and a long, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BallastConfigurationLampRatedHoursNotifier {
    public static void reportAttribute(ChipClusters.BallastConfigurationCluster.LampRatedHoursAttributeCallback callback, long value) {
    }
}

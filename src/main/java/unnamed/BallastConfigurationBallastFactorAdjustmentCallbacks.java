/*
 * Accepts a BallastConfiguration BallastFactorAdjustment attribute callback and a long value, and
 * returns at once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BallastConfigurationBallastFactorAdjustmentCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.BallastConfigurationCluster.BallastFactorAdjustmentAttributeCallback callback,
            long remainingCapacity) {
    }
}

/*
 * Accepts a BallastConfiguration IntrinsicBallastFactor attribute callback and a long value, and
 * returns at once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BallastConfigurationIntrinsicBallastFactorCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.BallastConfigurationCluster.IntrinsicBallastFactorAttributeCallback callback,
            long remainingCapacity) {
    }
}

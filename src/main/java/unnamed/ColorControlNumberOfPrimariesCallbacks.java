/*
 * Accepts a ColorControl NumberOfPrimaries attribute callback and a long value, and returns at
 * once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ColorControlNumberOfPrimariesCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.ColorControlCluster.NumberOfPrimariesAttributeCallback callback,
            long remainingCapacity) {
    }
}

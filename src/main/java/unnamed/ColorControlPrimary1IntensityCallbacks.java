/*
 * Accepts a ColorControl Primary1Intensity attribute callback and a long value, and returns at
 * once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ColorControlPrimary1IntensityCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.ColorControlCluster.Primary1IntensityAttributeCallback callback,
            long remainingCapacity) {
    }
}

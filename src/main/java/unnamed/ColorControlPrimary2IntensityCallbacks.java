/*
 * Accepts a ColorControl Primary2Intensity attribute callback and a long value, and returns at
 * once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ColorControlPrimary2IntensityCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.ColorControlCluster.Primary2IntensityAttributeCallback callback,
            long remainingCapacity) {
    }
}

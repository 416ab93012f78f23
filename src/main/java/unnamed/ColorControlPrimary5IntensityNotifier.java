/*
 * Takes a ColorControl Primary5Intensity attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ColorControlPrimary5IntensityNotifier {
    public static void reportAttribute(ChipClusters.ColorControlCluster.Primary5IntensityAttributeCallback callback, long value) {
    }
}

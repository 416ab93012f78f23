/*
 * Takes a ColorControl Primary6Intensity attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ColorControlPrimary6IntensityNotifier {
    public static void reportAttribute(ChipClusters.ColorControlCluster.Primary6IntensityAttributeCallback callback, long value) {
    }
}

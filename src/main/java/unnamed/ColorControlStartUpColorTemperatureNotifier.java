/*
 * Takes a ColorControl StartUpColorTemperatureMireds attribute callback and a long value, and
 * returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ColorControlStartUpColorTemperatureNotifier {
    public static void reportAttribute(ChipClusters.ColorControlCluster.StartUpColorTemperatureMiredsAttributeCallback callback, long value) {
    }
}

/*
 * Takes a PumpConfigurationAndControl AttributeList attribute callback and a long, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PumpConfigurationAttributeListNotifier {
    public static void reportAttribute(ChipClusters.PumpConfigurationAndControlCluster.AttributeListAttributeCallback callback, long value) {
    }
}
